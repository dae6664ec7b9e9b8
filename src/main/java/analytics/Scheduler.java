package analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/** The measurement worker: one thread that runs queued work in order. */
public class Scheduler implements ThreadFactory {
    public final MeasurementContext host;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(this);
    private volatile Thread worker;

    public Scheduler(MeasurementContext host) {
        this.host = host;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        worker = new Thread(runnable, "Measurement Worker");
        worker.setDaemon(true);
        return worker;
    }

    /** The future tells when the work is done, and holds what it threw. */
    public Future<?> enqueue(Runnable work) {
        return executor.submit(work);
    }

    public void checkOnWorkerThread() {
        if (Thread.currentThread() != worker) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
