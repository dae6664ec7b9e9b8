package analytics;

/** A part of the measurement runtime; active once its host has created all parts. */
public class Component {
    public final MeasurementContext host;
    public boolean active;

    public Component(MeasurementContext host) {
        this.host = host;
    }

    public MeasurementPrefs componentPrefs() {
        return host.prefs;
    }

    public Logger log() {
        return host.logger;
    }
}
