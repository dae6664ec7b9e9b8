package analytics;

/** The flags that start-up reads. */
public final class MeasurementFlags {
    public static final Flag MONITOR_DURATION = new Flag("measurement.monitoring.sample_period_millis", 86400000L);
    public static final Flag CLIENT_UPLOAD = new Flag("measurement.client.upload", false);
    public static final Flag TRIGGER_URIS = new Flag("measurement.trigger_uris", true);
    public static final Flag UPLOAD_DELAY = new Flag("measurement.upload.initial_delay_millis", 15000L);
    /** Seconds after boot before trigger URIs are fetched. */
    public static final Flag TRIGGER_BOOT_DELAY = new Flag("measurement.trigger_uris.boot_delay_seconds", 60);
}
