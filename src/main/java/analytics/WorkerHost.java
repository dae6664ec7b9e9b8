package analytics;

/** Something that owns a worker queue. */
public interface WorkerHost {
    void checkAvailable();

    Scheduler workQueue();
}
