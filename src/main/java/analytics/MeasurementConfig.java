package analytics;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemProperties;

/** Settings from the manifest's meta-data, the flags and the system properties. */
public class MeasurementConfig {
    public final MeasurementContext configHost;
    /** The package that "adb shell setprop debug.firebase.analytics.app" names, read once. */
    public final String debugPackage;
    private volatile Bundle metadata;

    public MeasurementConfig(MeasurementContext host) {
        this.configHost = host;
        this.debugPackage = SystemProperties.get("debug.firebase.analytics.app", "");
    }

    public Logger configLog() {
        return configHost.logger;
    }

    /** The application's meta-data, or null; read once, as the installed manifest fixes it. */
    public Bundle metadata() {
        if (metadata == null) {
            try {
                metadata = configHost.context.getPackageManager()
                        .getApplicationInfo(configHost.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                configLog().error.emitArg("Failed to load metadata: Package name not found", e);
            }
        }
        return metadata;
    }

    public boolean isEnabled(String appId, Flag flag) {
        return (Boolean) flag.get(null);
    }

    /** UNINITIALIZED when the manifest does not set the key. */
    public ConsentValue consentDefault(String key, boolean fallback) {
        Bundle metadata = metadata();
        return metadata == null || !metadata.containsKey(key) ? ConsentValue.UNINITIALIZED : ConsentValue.of(metadata.getBoolean(key, fallback));
    }

    public Boolean manifestFlag(String key) {
        Bundle metadata = metadata();
        return metadata != null && metadata.containsKey(key) ? metadata.getBoolean(key) : null;
    }

    /** The manifest can skip the receiver and service checks. */
    public boolean skipsManifestChecks() {
        return Boolean.TRUE.equals(manifestFlag("google_analytics_skip_manifest_checks"));
    }
}
