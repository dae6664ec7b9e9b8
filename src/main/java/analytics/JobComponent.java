/*
 * Holds the system JobScheduler for the runtime; registerJobs adds it to the host's expectedCount
 * of parts that start-up must initialize.
 */
package analytics;

import android.app.job.JobScheduler;

/** Holds the system JobScheduler; start-up initializes it. */
public class JobComponent {
    public final MeasurementContext jobsHost;
    public boolean jobsReady;
    public JobScheduler jobScheduler;

    public JobComponent(MeasurementContext host) {
        this.jobsHost = host;
    }

    public void registerJobs() {
        jobsHost.expectedCount++;
    }
}
