package analytics;

/** The kinds of consent, each with its init-bundle key. */
public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage"),
    AD_USER_DATA("ad_user_data");

    public final String key;

    ConsentType(String key) {
        this.key = key;
    }
}
