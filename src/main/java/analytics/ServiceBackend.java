/*
 * Keeps the in-process service's state in plain HashMaps keyed by appId, held only in memory and
 * without synchronization. User properties are keyed by appId and property name together.
 * handleSet and handleClear write and remove property values, instanceId makes one id per app on
 * demand, and triggersOf hands out copies.
 */
package analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/** The in-process measurement service's state: apps by appId, in memory. */
public class ServiceBackend {
    public boolean started;
    public final HashMap<String, AppRecord> apps = new HashMap<>();
    /** User property values by appId + "/" + name. */
    public final HashMap<String, Object> userProperties = new HashMap<>();
    public final HashMap<String, ScreenInfo> screens = new HashMap<>();
    public final HashMap<String, Bundle> defaultParameters = new HashMap<>();
    public final HashMap<String, String> instanceIds = new HashMap<>();
    public final HashMap<String, List<TriggerUri>> triggerUris = new HashMap<>();

    /**
     * Throws when started is false; nothing in this class sets it.
     */
    public void checkStarted() {
        if (!started) {
            throw new IllegalStateException("Service not started");
        }
    }

    public AppRecord findApp(String appId) {
        return apps.get(appId);
    }

    public void handleSet(PropertyRecord record, AppRecord app) {
        // Key example: appId "com.a" and name "level" give "com.a/level". content() needs a
        // non-null payload.
        userProperties.put(app.appId + "/" + record.name, record.payload.content());
    }

    public void handleClear(PropertyRecord record, AppRecord app) {
        userProperties.remove(app.appId + "/" + record.name);
    }

    /** The app's instance id, made on first request. */
    public String instanceId(AppRecord app) {
        // The first call stores a random UUID, and later calls for the same appId return that same
        // string.
        if (!instanceIds.containsKey(app.appId)) {
            instanceIds.put(app.appId, UUID.randomUUID().toString());
        }
        return instanceIds.get(app.appId);
    }

    public List<TriggerUri> triggersOf(AppRecord app) {
        List<TriggerUri> triggers = triggerUris.get(app.appId);
        // A copy is returned, so callers can change the list without touching the stored one. An
        // app with no entry gets a new empty list.
        return triggers == null ? new ArrayList<TriggerUri>() : new ArrayList<>(triggers);
    }
}
