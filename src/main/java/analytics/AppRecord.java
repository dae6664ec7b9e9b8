package analytics;

/** What the service is told about the app. */
public class AppRecord {
    public String appId;
    public String gmpAppId;
    public String admobAppId;
    public String versionName;
    public long versionCode;
    public String installerPackage;
    public String consent;
    public String dmaConsent;
}
