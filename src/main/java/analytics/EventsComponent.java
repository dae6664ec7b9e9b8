/*
 * Runs consent, collection, TCF and trigger-URI work for the runtime, most of it asserting the
 * worker thread first. Consent and collection settings are written to the measurement prefs, user
 * properties and the app record go to the service client, and trigger URIs wait in a queue that
 * processTriggers drains one at a time through the system MeasurementManager.
 */
package analytics;

import android.adservices.measurement.MeasurementManager;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.TreeMap;

import common.Holder;
import common.ServiceTask;

import measurement.init.MeasurementTask;
import measurement.init.PendingResult;

/** Consent, collection, TCF and trigger URIs. Its work runs on the worker. */
public class EventsComponent extends Component {
    /**
     * True while a trigger registration is in flight; it keeps processTriggers from starting
     * another.
     */
    public boolean registering;
    /**
     * Starts at 1 and is logged with each registration.
     */
    public int attempt = 1;
    public TcfListener tcfListener;
    public DelayedTask tcfTask;
    public DelayedTask triggerTask;
    public final ReferrerConnection installReferrer;
    public EventInterceptor interceptor;
    public ConsentSettings baseConsent;
    /**
     * Trigger URIs waiting to be registered, taken from the head in order.
     */
    private final ArrayDeque<TriggerUri> pendingTriggers = new ArrayDeque<>();

    public EventsComponent(MeasurementContext host) {
        super(host);
        installReferrer = new ReferrerConnection(host);
    }

    public void checkEventsThread() {
        host.scheduler.checkOnWorkerThread();
    }

    public void checkEventsReady() {
        if (!host.initialized) {
            throw new IllegalStateException("Measurement not initialized");
        }
    }

    public ArrayDeque<TriggerUri> pendingTriggers() {
        return pendingTriggers;
    }

    /** Registers the next trigger URI unless one is being registered; task kind 0 takes the outcome. */
    public void processTriggers() {
        checkEventsThread();
        if (registering || pendingTriggers.isEmpty()) {
            return;
        }
        TriggerUri trigger = pendingTriggers.poll();
        // Set before the call, so a repeat call made before the outcome arrives returns at once.
        registering = true;
        Holder callback = new Holder(0, false);
        callback.primary = trigger;
        callback.secondary = this;
        PendingResult result = new PendingResult();
        // The kind-0 task is attached to the result together with the trigger and this component,
        // so the outcome can be handled with both at hand.
        result.next = new MeasurementTask(0, result, callback);
        result.whenComplete(result);
        log().verbose.emitArgs("Registering trigger URI. uri, attempt", trigger.address, attempt);
        try {
            MeasurementManager.get(host.context).registerTrigger(Uri.parse(trigger.address), host.scheduler.executor, result);
        } catch (RuntimeException e) {
            // A RuntimeException from the manager call becomes a failed result instead of reaching
            // the caller.
            result.completeExceptionally(e);
        }
    }

    public Component sessionComponent() {
        return host.activityTracker;
    }

    /** Stores the consent when its source takes precedence over the stored one. */
    public void applyConsent(ConsentSettings consent, boolean fromInit) {
        checkEventsThread();
        SharedPreferences store = componentPrefs().store();
        // A missing stored source reads as 100; with a stored 30, source 20 or 30 replaces it
        // while source 40 is ignored.
        if (ConsentSettings.takesPrecedence(consent.source, store.getInt("consent_source", 100))) {
            store.edit().putString("consent_settings", consent.toString()).putInt("consent_source", consent.source).apply();
            log().verbose.emitArgs("Setting consent, source", consent, consent.source);
        } else {
            log().info.emitArg("Lower precedence consent source ignored, proposed source", consent.source);
        }
    }

    public void setBaseConsent(ConsentSettings consent) {
        baseConsent = consent;
    }

    public void applyDmaConsent(DmaConsent consent, boolean fromInit) {
        // Runs task kind 26 directly on the calling thread.
        new MeasurementTask(26, consent, this).run();
    }

    /** Sends a user property to the service (a kind-17 ServiceTask). */
    public void setUserProperty(String origin, String name, Object value, boolean fromInit, long timestamp) {
        ServiceClient client = host.getServiceClient();
        // The value is wrapped in a SafeValue and the record is tagged with this app's package
        // name.
        PropertyRecord record = new PropertyRecord(host.context.getPackageName(), name, new SafeValue(value), timestamp, origin);
        client.runOnService(new ServiceTask(17, client, client.buildApp(false), record, false));
    }

    /** Copies the IABTCF_ values of the default preferences into the measurement prefs when they changed. */
    public void updateTcf() {
        checkEventsThread();
        StringBuilder tcf = new StringBuilder();
        // Copying into a TreeMap sorts the keys, so the built string depends only on the values
        // and not on map order; e.g. IABTCF_gdprApplies=1 and IABTCF_CmpSdkID=300 give
        // "IABTCF_CmpSdkID=300;IABTCF_gdprApplies=1;".
        for (Map.Entry<String, ?> entry : new TreeMap<>(componentPrefs().defaultPreferences().getAll()).entrySet()) {
            if (entry.getKey().startsWith("IABTCF_")) {
                tcf.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
            }
        }
        SharedPreferences store = componentPrefs().store();
        // An absent stored value reads as "", so with no IABTCF_ keys nothing is written or
        // logged.
        if (!tcf.toString().equals(store.getString("stored_tcf_param", ""))) {
            store.edit().putString("stored_tcf_param", tcf.toString()).apply();
            log().verbose.emitArg("TCF preferences changed", tcf);
        }
    }

    /** A stored consent text, when there is one, becomes the base consent. */
    public void applyStoredConsent(String stored) {
        if (stored != null) {
            // Keeps the current base consent's source, so baseConsent must already be set whenever
            // stored text is given.
            setBaseConsent(new ConsentSettings(ConsentValue.parse(stored), baseConsent.source));
        }
    }

    /** Sends the app record to the service. */
    public void onEnabled() {
        ServiceClient client = host.getServiceClient();
        ServiceRunnable send = new ServiceRunnable(0);
        send.client = client;
        client.runOnService(send);
    }

    /** Stores measurement_enabled; null removes it. */
    public void setCollectionEnabled(Boolean enabled, boolean fromApp) {
        checkEventsThread();
        // With the key removed, collectionState reads collection as enabled.
        if (enabled == null) {
            componentPrefs().store().edit().remove("measurement_enabled").apply();
        } else {
            componentPrefs().store().edit().putBoolean("measurement_enabled", enabled).apply();
        }
        // apply updates the in-memory prefs at once, so this check sees the new value; the app
        // record is sent only when the collection state is 0.
        if (host.isMeasurementEnabled()) {
            onEnabled();
        }
    }
}
