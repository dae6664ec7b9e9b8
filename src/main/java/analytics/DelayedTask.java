/*
 * Holds one delayed piece of work for an EventsComponent, chosen by kind.
 */
package analytics;

/** Kind 0 fetches trigger URIs, kind 2 updates TCF. */
public class DelayedTask extends DelayedRunnable {
    public final EventsComponent events;
    public final int kind;

    public DelayedTask(EventsComponent events, MeasurementContext host, int kind) {
        super(host);
        this.events = events;
        this.kind = kind;
    }

    @Override
    public void execute() {
        // Kind 0 runs the trigger-URI fetch on the current thread; every other kind, not only 2,
        // calls updateTcf.
        if (kind == 0) {
            EventsRunnable fetch = new EventsRunnable(0);
            fetch.target = events;
            fetch.run();
        } else {
            events.updateTcf();
        }
    }
}
