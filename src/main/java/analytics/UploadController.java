/*
 * Schedules client-side uploads as JobScheduler jobs for the app's AppMeasurementJobService.
 * eligibility reports whether a JobScheduler is present, which scheduleUpload needs.
 */
package analytics;

import android.app.job.JobInfo;
import android.content.ComponentName;

import com.google.android.gms.internal.measurement.zzgf;

/** Schedules uploads through the manifest's AppMeasurementJobService. */
public class UploadController {
    public final MeasurementContext host;

    public UploadController(MeasurementContext host) {
        this.host = host;
    }

    /** Uploads from the client need a JobScheduler. */
    public zzgf.zzo.zza eligibility() {
        // The host's job component supplies the scheduler; when it is null, uploads are reported
        // as ineligible.
        return host.jobComponent.jobScheduler != null
                ? zzgf.zzo.zza.CLIENT_UPLOAD_ELIGIBLE : zzgf.zzo.zza.MISSING_JOB_SCHEDULER;
    }

    public void scheduleUpload(Long delay) {
        String packageName = host.context.getPackageName();
        // The id is the hash of "measurement-client" plus the package name, stable for the app.
        // Scheduling again therefore replaces the pending job with the same id.
        JobInfo job = new JobInfo.Builder(("measurement-client" + packageName).hashCode(),
                new ComponentName(packageName, "com.google.android.gms.measurement.AppMeasurementJobService"))
                .setMinimumLatency(delay)
                .build();
        host.logger.verbose.emitArg("Scheduling upload, millis", delay);
        // Fails if jobScheduler is null, so check eligibility() first.
        host.jobComponent.jobScheduler.schedule(job);
    }
}
