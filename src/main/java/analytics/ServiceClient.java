/*
 * Client of the in-process measurement service. Work goes through runOnService, which runs it at
 * once while connected. Otherwise it queues the work and calls reconnect, which installs a
 * BackendTask over the shared backend and then drains the queue. buildApp assembles the AppRecord
 * sent with each call from the host's identity and the consent values in the measurement prefs.
 * registerService counts this part toward the host's initialization counts and sets the ready flag
 * that checkServiceReady enforces.
 */
package analytics;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The client of the measurement service, here the in-process one over its backend. */
public class ServiceClient {
    public final MeasurementContext serviceHost;
    public final ServiceBackend backend = new ServiceBackend();
    /** null while disconnected. */
    public MeasurementService service;
    public boolean serviceReady;
    /**
     * Work waiting for a connection; reconnect empties it.
     */
    private final ArrayList<Runnable> queue = new ArrayList<>();

    public ServiceClient(MeasurementContext host) {
        this.serviceHost = host;
    }

    public void registerService() {
        serviceHost.expectedCount++;
        serviceHost.initializedCount.incrementAndGet();
        serviceReady = true;
    }

    public Logger serviceLog() {
        return serviceHost.logger;
    }

    public void checkServiceThread() {
        serviceHost.scheduler.checkOnWorkerThread();
    }

    public void checkServiceReady() {
        if (!serviceReady) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    /**
     * The flag is not read. The consent string comes from the prefs' consent settings, and the DMA
     * consent is null when the key is absent.
     */
    public AppRecord buildApp(boolean unused) {
        AppIdentity identity = serviceHost.getIdentity();
        AppRecord app = new AppRecord();
        app.appId = identity.packageName;
        app.gmpAppId = identity.googleAppId;
        app.admobAppId = identity.admobAppId;
        app.versionName = identity.versionName;
        app.versionCode = identity.versionCode;
        app.installerPackage = identity.installerPackage;
        app.consent = serviceHost.prefs.consentSettings().toString();
        app.dmaConsent = serviceHost.prefs.store().getString("dma_consent_settings", null);
        return app;
    }

    /** Runs now when connected, else queues the work and connects. */
    public void runOnService(Runnable work) {
        if (service != null) {
            work.run();
        } else {
            queue.add(work);
            reconnect();
        }
    }

    public void disconnect() {
        service = null;
    }

    /** Connects the in-process service and runs what was queued. */
    public void reconnect() {
        // Each reconnect builds a new BackendTask, but all of them share the same backend state.
        service = new BackendTask(backend);
        // Copying and clearing before running means that work re-queued during the run, for
        // example after a disconnect, lands in a fresh list rather than the one being iterated.
        ArrayList<Runnable> queued = new ArrayList<>(queue);
        queue.clear();
        for (Runnable work : queued) {
            work.run();
        }
    }

    public void requestId(AtomicReference<String> id) {
        // Connects first so that service is non-null for the call below.
        if (service == null) {
            reconnect();
        }
        try {
            // On RemoteException the reference keeps its previous value.
            id.set(service.getAppInstanceId(buildApp(false)));
        } catch (RemoteException e) {
            serviceLog().error.emitArg("Failed to get app instance id", e);
        }
    }

    /** A Google Play services package is installed. */
    public boolean usesRemote() {
        // serviceVersion() gives 0 when the package is absent, so the result is false.
        return environment().serviceVersion() > 0;
    }

    public MeasurementUtils environment() {
        return serviceHost.utils;
    }

    public boolean canSend() {
        return service != null;
    }

    public void onScreenSent() {
        serviceLog().verbose.emit("Current screen sent to the service");
    }
}
