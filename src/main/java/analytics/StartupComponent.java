package analytics;

/** The first part that start-up initializes; active is its ready flag. */
public class StartupComponent extends Component {
    public StartupComponent(MeasurementContext host) {
        super(host);
    }

    public void initialize() {
        host.expectedCount++;
        host.initializedCount.incrementAndGet();
        active = true;
    }
}
