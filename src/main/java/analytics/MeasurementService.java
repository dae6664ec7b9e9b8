/*
 * Declares the calls a client makes on the measurement service, mostly with the AppRecord that
 * identifies the calling app. Every call may throw RemoteException, which the shown callers catch
 * and log.
 */
package analytics;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/** The measurement service as the client calls it. */
public interface MeasurementService {
    void setCurrentScreen(String screenName, String screenClass, long screenId, String packageName) throws RemoteException;

    void sendApp(AppRecord app) throws RemoteException;

    void setDefaultEventParameters(Bundle parameters, AppRecord app) throws RemoteException;

    void setUserProperty(PropertyRecord property, AppRecord app) throws RemoteException;

    String getAppInstanceId(AppRecord app) throws RemoteException;

    /**
     * Returns the app's pending trigger URIs for registration with the OS attribution API.
     */
    List<TriggerUri> fetchTriggerUris(AppRecord app) throws RemoteException;
}
