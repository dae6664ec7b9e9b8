// Stand-in for the measurement feature switch of Google Play services that guards trigger URIs: on.
package com.google.android.gms.internal.measurement;

public final class zzoy {
    public static boolean zza() {
        return true;
    }
}
