/*
 * Runnable that sends a fixed AppRecord to the client's service when run. It reads client.service
 * at run time, so it relies on a connected client, as runOnService provides.
 */
package analytics;

import android.os.RemoteException;

/** Kind 4 sends the given app record to the service. */
public class ServiceRequest implements Runnable {
    public final ServiceClient client;
    public final AppRecord app;
    public final int kind;

    public ServiceRequest(ServiceClient client, AppRecord app, int kind) {
        this.client = client;
        this.app = app;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            // A RemoteException is logged and not rethrown, so a queue being drained keeps going.
            client.service.sendApp(app);
        } catch (RemoteException e) {
            client.serviceLog().error.emitArg("Failed to send app to the service", e);
        }
    }
}
