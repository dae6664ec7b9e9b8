package analytics;

import android.content.SharedPreferences;

/** Schedules the owner's TCF update when an IABTCF_ preference changes. */
public class TcfListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public EventsComponent owner;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key != null && key.startsWith("IABTCF_")) {
            owner.tcfTask.schedule(500L);
        }
    }
}
