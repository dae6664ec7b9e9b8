/*
 * Wraps a context so callers can ask an instance whether the app runs as an instant app, with the
 * check itself delegated to the static helper.
 */
package wrappers;

import android.content.Context;

/** Facts about the calling app. */
public class AppChecks {
    public final Context context;

    public AppChecks(Context context) {
        this.context = context;
    }

    public static AppChecks from(Context context) {
        return new AppChecks(context);
    }

    public boolean isInstantCaller() {
        return InstallChecks.isInstant(context);
    }
}
