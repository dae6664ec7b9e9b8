// Stand-in for the measurement result receiver of Google Play services: takes one Bundle.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzdq {
    void zza(Bundle result) throws RemoteException;
}
