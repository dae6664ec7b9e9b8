/*
 * Serves measurement calls in-process by writing into a shared ServiceBackend; each call that
 * takes an app record first stores it through sendApp, so the backend holds the app before the
 * call's own work.
 */
package analytics;

import android.os.Bundle;

import java.util.List;

import measurement.init.MeasurementTask;

/** The in-process measurement service: each call records the calling app, then works on the backend. */
public class BackendTask implements MeasurementService {
    public final ServiceBackend backend;

    public BackendTask(ServiceBackend backend) {
        this.backend = backend;
        // Constructing the task marks the backend as started.
        backend.started = true;
    }

    @Override
    public void setCurrentScreen(String screenName, String screenClass, long screenId, String packageName) {
        // Keyed by package name, so a later screen for the same package replaces the earlier one.
        backend.screens.put(packageName, new ScreenInfo(screenName, screenClass, screenId));
    }

    @Override
    public void sendApp(AppRecord app) {
        // Keyed by app id; a later record with the same id replaces the earlier one.
        backend.apps.put(app.appId, app);
    }

    @Override
    public void setDefaultEventParameters(Bundle parameters, AppRecord app) {
        sendApp(app);
        backend.defaultParameters.put(app.appId, parameters);
    }

    @Override
    public void setUserProperty(PropertyRecord property, AppRecord app) {
        sendApp(app);
        // Runs task kind 22 directly on the calling thread.
        new MeasurementTask(22, property, this).run();
    }

    @Override
    public String getAppInstanceId(AppRecord app) {
        sendApp(app);
        return backend.instanceId(app);
    }

    @Override
    public List<TriggerUri> fetchTriggerUris(AppRecord app) {
        sendApp(app);
        return backend.triggersOf(app);
    }
}
