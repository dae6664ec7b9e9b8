// Stand-in for the Play Store install-referrer service interface: one call, Bundle in, Bundle out.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzbz {
    Bundle zza(Bundle request) throws RemoteException;
}
