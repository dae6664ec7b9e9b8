package analytics;

import android.content.Context;

public final class PackageNames {
    /** The package whose resources hold google_app_id: the app's own. */
    public static String defaultPackage(Context context) {
        return context.getPackageName();
    }
}
