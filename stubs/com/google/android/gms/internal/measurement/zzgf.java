// Stand-in for the measurement upload proto of Google Play services: only the client upload eligibility enum.
package com.google.android.gms.internal.measurement;

public final class zzgf {
    public static final class zzo {
        public enum zza {
            CLIENT_UPLOAD_ELIGIBLE,
            MISSING_JOB_SCHEDULER
        }
    }
}
