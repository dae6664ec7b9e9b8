package analytics;

/** Watches the measurement prefs over a sample period. */
public class HealthMonitor {
    public final MeasurementPrefs prefs;
    public final long duration;

    public HealthMonitor(MeasurementPrefs prefs, long duration) {
        this.prefs = prefs;
        this.duration = duration;
    }
}
