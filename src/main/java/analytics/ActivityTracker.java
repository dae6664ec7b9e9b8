package analytics;

/** Tracks app activity for sessions. */
public class ActivityTracker extends Component {
    public final SessionTimer sessionTimer = new SessionTimer(this);

    public ActivityTracker(MeasurementContext host) {
        super(host);
    }
}
