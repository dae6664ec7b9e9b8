/*
 * Holds the app's identity values for the runtime: registerIdentity counts it among the parts the
 * host expects start-up to initialize, and the getters for the debug package and the GMP app id
 * throw until identityReady is set.
 */
package analytics;

import java.security.SecureRandom;
import java.util.List;

/** Who this app is: package, installer, version, ids. Start-up fills it in. */
public class AppIdentity {
    public final MeasurementContext identityHost;
    public boolean identityReady;
    public long lastResetTime;
    public String trackedId;
    public long startReference;
    public String packageName;
    public String installerPackage;
    public String versionName;
    public int versionCode;
    public String appName;
    public long cachedTime;
    public String googleAppId;
    public String admobAppId;
    public List<String> safelistedEvents;
    public int instantAppFlag;

    public AppIdentity(MeasurementContext host) {
        this.identityHost = host;
    }

    /** Start-up initializes the identity itself. */
    public void registerIdentity() {
        // Raises the host's expectedCount, so start-up's tally of initialized parts must include
        // this identity.
        identityHost.expectedCount++;
    }

    public Logger identityLog() {
        return identityHost.logger;
    }

    public MeasurementUtils validator() {
        return identityHost.utils;
    }

    public String packageForDebug() {
        checkRegistered();
        return packageName;
    }

    public String getGmpAppId() {
        checkRegistered();
        return googleAppId;
    }

    public void checkRegistered() {
        if (!identityReady) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    /**
     * Draws a fresh random id into the shared utils and records the reset time in milliseconds.
     */
    public void resetIds() {
        MeasurementUtils utils = identityHost.utils;
        long id;
        // The draw repeats until it is non-zero, so zero is never stored as the id.
        do {
            id = new SecureRandom().nextLong();
        } while (id == 0L);
        utils.randomId.set(id);
        lastResetTime = System.currentTimeMillis();
    }
}
