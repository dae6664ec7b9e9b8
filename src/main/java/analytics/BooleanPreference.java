/*
 * Reads and writes one boolean key in the measurement prefs, keeping an absent key apart from
 * false.
 */
package analytics;

/** A boolean in the measurement prefs; null when absent. */
public class BooleanPreference {
    public final MeasurementPrefs prefs;
    public final String key;

    public BooleanPreference(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public Boolean current() {
        // Checking contains first makes an unset key give null rather than the false default.
        return prefs.store().contains(key) ? prefs.store().getBoolean(key, false) : null;
    }

    public void mark(boolean value) {
        prefs.store().edit().putBoolean(key, value).apply();
    }
}
