package analytics;

import android.os.Handler;
import android.os.Looper;

import measurement.init.MeasurementTask;

/** Work that runs on the host's worker after a delay on the main looper (task kind 19). */
public abstract class DelayedRunnable {
    public final WorkerHost host;
    /** When it was scheduled; 0 when nothing is pending. */
    public volatile long scheduledAt;

    protected DelayedRunnable(WorkerHost host) {
        this.host = host;
    }

    public void schedule(long delay) {
        scheduledAt = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).postDelayed(new MeasurementTask(19, host, this), delay);
    }

    public abstract void execute();
}
