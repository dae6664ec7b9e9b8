/*
 * Restarts the session clock on activity. After more than 30 minutes without activity, a new
 * session id is saved before the activity time is updated. The activity time is saved on every
 * call.
 */
package analytics;

/** Keeps the session: a new session id after 30 minutes without activity. */
public class SessionTimer {
    public final ActivityTracker tracker;

    public SessionTimer(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    public void restart() {
        MeasurementPrefs prefs = tracker.componentPrefs();
        long now = System.currentTimeMillis();
        if (prefs.isSessionExpired(now)) {
            // The id is the current time in seconds, for example 1,700,000,123,456 ms gives id
            // 1,700,000,123.
            prefs.lastSessionId.save(now / 1000L);
            tracker.log().verbose.emitArg("New session started, id", now / 1000L);
        }
        prefs.lastActivity.save(now);
    }
}
