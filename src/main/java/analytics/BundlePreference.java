/*
 * Stores a Bundle in the measurement prefs as a JSON string and rebuilds a Bundle from that
 * string; JSON failures on either side are logged to the error channel instead of thrown.
 */
package analytics;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** A Bundle in the measurement prefs, kept as JSON; whole numbers come back as longs. */
public class BundlePreference {
    public final MeasurementPrefs prefs;
    public final String key;

    public BundlePreference(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    /** null removes it. */
    public void put(Bundle bundle) {
        if (bundle == null) {
            // With the key removed, toBundle returns an empty bundle.
            prefs.store().edit().remove(key).apply();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (String name : bundle.keySet()) {
                json.put(name, bundle.get(name));
            }
            // Written only after every value went into the JSON, so a value that JSONObject
            // rejects leaves the stored string as it was.
            prefs.store().edit().putString(key, json.toString()).apply();
        } catch (JSONException e) {
            prefs.prefsHost.logger.error.emitArg("Failed to store bundle preference " + key, e);
        }
    }

    /** Empty when absent. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        String stored = prefs.store().getString(key, null);
        if (stored == null) {
            return bundle;
        }
        try {
            JSONObject json = new JSONObject(stored);
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                Object value = json.get(name);
                // Double is tested before the other Number types, so fractions stay doubles while
                // an int stored as 5 comes back as the long 5.
                if (value instanceof Double) {
                    bundle.putDouble(name, (Double) value);
                } else if (value instanceof Number) {
                    bundle.putLong(name, ((Number) value).longValue());
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(name, (Boolean) value);
                } else {
                    // Any other value, such as a nested JSON object, is kept as its string form.
                    bundle.putString(name, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            // On a failure the returned bundle holds whatever was added before the error, possibly
            // nothing.
            prefs.prefsHost.logger.error.emitArg("Failed to read bundle preference " + key, e);
        }
        return bundle;
    }
}
