// Stand-in for the logging helper of the Play Billing library: a warning line to android.util.Log.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class zze {
    public static void zzl(String tag, String message) {
        Log.w(tag, message);
    }
}
