/*
 * Reads and writes one long key in the measurement prefs; value returns the same as load.
 */
package analytics;

/** A long in the measurement prefs; 0 when absent. */
public class LongPreference {
    public final MeasurementPrefs prefs;
    public final String key;

    public LongPreference(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public long load() {
        // An absent key and a stored 0 both read as 0.
        return prefs.store().getLong(key, 0L);
    }

    public void save(long value) {
        prefs.store().edit().putLong(key, value).apply();
    }

    public long value() {
        return load();
    }
}
