/*
 * Holds the measurement's SharedPreferences and a set of typed wrappers. Each Long, String,
 * Boolean and Bundle preference field is bound to this object and one key, and reads and writes
 * through store(). Consent settings, trigger timestamps, session expiry and the
 * deferred-collection flag are handled here directly against the same store. Every read or write
 * needs preferences to be assigned first, because store() returns the field without checking it.
 */
package analytics;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;

/** The measurement's shared preferences; start-up opens them. */
public class MeasurementPrefs {
    /** A session ends after this long without activity. */
    public static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    public final MeasurementContext prefsHost;
    /**
     * Ready flag for this part; nothing in this class sets or reads it.
     */
    public boolean prefsReady;
    /**
     * Stays null until assigned from outside, so each wrapper and helper here fails until then.
     */
    public SharedPreferences preferences;
    public boolean openedBefore;
    public HealthMonitor monitor;
    public final LongPreference firstOpen = new LongPreference(this, "first_open_time");
    public final LongPreference lastSessionId = new LongPreference(this, "last_session_id");
    public final LongPreference lastActivity = new LongPreference(this, "last_activity_time");
    public final StringPreference storedConsent = new StringPreference(this, "stored_consent");
    public final StringPreference rollouts = new StringPreference(this, "feature_rollouts");
    public final BooleanPreference personalizationSetting = new BooleanPreference(this, "allow_personalized_ads");
    public final BooleanPreference startedFlag = new BooleanPreference(this, "measurement_started");
    public final BundlePreference deferredValue = new BundlePreference(this, "deferred_attribution");
    public final BundlePreference defaultParams = new BundlePreference(this, "default_event_parameters");
    /** Trigger timestamps by source id. */
    public final BundlePreference triggerStamps = new BundlePreference(this, "trigger_uri_timestamps");

    public MeasurementPrefs(MeasurementContext host) {
        this.prefsHost = host;
    }

    /**
     * Returns the field as it is and does not open anything, so a call before preferences is set
     * yields null.
     */
    public SharedPreferences store() {
        return preferences;
    }

    public void checkPrefsThread() {
        prefsHost.scheduler.checkOnWorkerThread();
    }

    public ConsentSettings consentSettings() {
        // When the keys are absent, the consent string is parsed from "" and the source defaults
        // to 100.
        return new ConsentSettings(ConsentValue.parse(store().getString("consent_settings", "")), store().getInt("consent_source", 100));
    }

    /** The app's default preferences, where the IABTCF_ keys live. */
    public SharedPreferences defaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(prefsHost.context);
    }

    /**
     * Keys of the stored bundle are source ids written as decimal strings, for example {"7": 1000}
     * becomes 7 -> 1000. A key that is not a number makes parseInt throw.
     */
    public SparseArray<Long> triggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        Bundle stamps = triggerStamps.toBundle();
        for (String sourceId : stamps.keySet()) {
            timestamps.put(Integer.parseInt(sourceId), stamps.getLong(sourceId));
        }
        return timestamps;
    }

    /**
     * The comparison is strict: with last activity at 0, now = 1,800,000 is not expired but
     * 1,800,001 is.
     */
    public boolean isSessionExpired(long now) {
        return now - lastActivity.value() > SESSION_TIMEOUT_MILLIS;
    }

    public void setDeferredCollection(boolean deferred) {
        // Writes to the measurement store, not to defaultPreferences(); apply() saves the value
        // asynchronously.
        store().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }
}
