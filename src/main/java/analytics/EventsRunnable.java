/*
 * Fetches this app's trigger URIs from the service client on the calling thread and hands the list
 * to the host scheduler's queue as task kind 24; target must be set before run.
 */
package analytics;

import android.os.RemoteException;

import java.util.List;

import measurement.init.MeasurementTask;

/** Kind 0 fetches the app's trigger URIs from the service and queues them (task kind 24). */
public class EventsRunnable implements Runnable {
    public final int kind;
    public EventsComponent target;

    public EventsRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        MeasurementContext host = target.host;
        ServiceClient client = host.getServiceClient();
        try {
            List<TriggerUri> triggers = client.service.fetchTriggerUris(client.buildApp(false));
            host.scheduler.enqueue(new MeasurementTask(24, target, triggers));
        } catch (RemoteException e) {
            target.log().error.emitArg("Failed to fetch trigger URIs", e);
        }
    }
}
