/*
 * String wrapper bound to one key of MeasurementPrefs' store, where a null write deletes the key.
 */
package analytics;

/** A string in the measurement prefs; writing null removes it. */
public class StringPreference {
    public final MeasurementPrefs prefs;
    public final String key;

    public StringPreference(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public String read() {
        // Returns null when the key is absent.
        return prefs.store().getString(key, null);
    }

    public void write(String value) {
        // Removing rather than storing null keeps read() returning null for a cleared value.
        if (value == null) {
            prefs.store().edit().remove(key).apply();
        } else {
            prefs.store().edit().putString(key, value).apply();
        }
    }
}
