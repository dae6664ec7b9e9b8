/*
 * Reports instant-app status; below API 26 it returns false without touching the package manager.
 */
package wrappers;

import android.content.Context;
import android.os.Build;

public final class InstallChecks {
    /** Instant apps exist from API 26. */
    public static boolean isInstant(Context context) {
        return Build.VERSION.SDK_INT >= 26 && context.getPackageManager().isInstantApp();
    }
}
