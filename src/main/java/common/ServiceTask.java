/*
 * Runnable that sends one payload to the client's current service. Kind 16 sends default event
 * parameters and any other kind sends a user property. It reads client.service when run, so it
 * expects a connected client.
 */
package common;

import analytics.AppRecord;
import analytics.PropertyRecord;
import analytics.ServiceClient;

import android.os.Bundle;
import android.os.RemoteException;

/** Sends one thing to the client's service. Kind 16: default event parameters; kind 17: a user property. */
public class ServiceTask implements Runnable {
    public final int kind;
    public final ServiceClient client;
    public final AppRecord app;
    public final Object payload;

    public ServiceTask(int kind, ServiceClient client, AppRecord app, Object payload, boolean unused) {
        this.kind = kind;
        this.client = client;
        this.app = app;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            // Any kind other than 16 takes the user-property branch, so a wrong payload type fails
            // the cast.
            if (kind == 16) {
                client.service.setDefaultEventParameters((Bundle) payload, app);
            } else {
                client.service.setUserProperty((PropertyRecord) payload, app);
            }
        } catch (RemoteException e) {
            client.serviceLog().error.emitArg("Failed to send to the service", e);
        }
    }
}
