package analytics;

/** Kind 0 sends the client's app record to the service. */
public class ServiceRunnable implements Runnable {
    public final int kind;
    public ServiceClient client;

    public ServiceRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        new ServiceRequest(client, client.buildApp(false), 4).run();
    }
}
