// Stand-in for the measurement init data of Google Play services: the init parameters and the origin.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public class zzdz {
    /** The init parameters, e.g. ad_storage, ad_user_data, ad_personalization. */
    public Bundle zzg;
    /** The origin of the caller. */
    public String zze;
}
