package analytics;

import android.os.RemoteException;

/** Kind 0 sends the client's app record to the service. */
public class ServiceRunnable implements Runnable {
    public final int kind;
    public ServiceClient client;

    public ServiceRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            client.service.sendApp(client.buildApp(false));
        } catch (RemoteException e) {
            client.serviceLog().error.emitArg("Failed to send app to the service", e);
        }
    }
}
