package analytics;

/** A part that start-up initializes after the identity; active is its ready flag. */
public class SecondaryComponent extends Component {
    public SecondaryComponent(MeasurementContext host) {
        super(host);
    }

    public void registerSecondary() {
        host.expectedCount++;
        host.initializedCount.incrementAndGet();
        active = true;
    }
}
