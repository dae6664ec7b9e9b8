/*
 * Registers a broadcast receiver with the export flags where the platform supports them.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverCompat {
    /** The export flags exist from API 33. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            // Before API 33 the flags are dropped and the two-argument overload is used.
            context.registerReceiver(receiver, filter);
        }
    }
}
