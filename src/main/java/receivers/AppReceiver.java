/*
 * Turns two measurement broadcasts into queued work on the shared host. A triggers-available
 * action enqueues a fetch runnable aimed at the host's events, a batches-available action
 * schedules an upload with no delay, and any other action does nothing.
 */
package receivers;

import analytics.EventsRunnable;
import analytics.MeasurementContext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears that trigger URIs or upload batches are available. */
public class AppReceiver extends BroadcastReceiver {
    public final MeasurementContext host;
    public final int kind;

    public AppReceiver(MeasurementContext host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant means a null action matches neither branch instead of
        // throwing.
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(action)) {
            EventsRunnable fetch = new EventsRunnable(0);
            fetch.target = host.events;
            host.scheduler.enqueue(fetch);
        } else if ("com.google.android.gms.measurement.BATCHES_AVAILABLE".equals(action)) {
            host.uploadController().scheduleUpload(0L);
        }
    }
}
