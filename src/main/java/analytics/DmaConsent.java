/*
 * Holds the ad user data consent with its source, the ad personalization signal and a detail text,
 * and converts it to and from the colon-separated string kept in prefs. The string is built once
 * in the constructor, so toString returns the same text on every call.
 */
package analytics;

import android.os.Bundle;

import java.util.EnumMap;

/** The ad user data consent (DMA), its source, and the ad personalization signal. */
public class DmaConsent {
    public final EnumMap<ConsentType, ConsentValue> settings;
    public final int consentSource;
    public final Boolean adPersonalization;
    public final String detail;
    /** What dma_consent_settings holds: source:codes:adPersonalization:detail. */
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentValue> settings, int consentSource, Boolean adPersonalization, String detail) {
        this.settings = settings;
        this.consentSource = consentSource;
        this.adPersonalization = adPersonalization;
        this.detail = detail;
        // Example: source 30, ad user data granted, ad personalization false and no detail give
        // "30:--G:false:null", as codes writes one letter for each consent type in order.
        this.serialized = consentSource + ":" + ConsentValue.codes(settings) + ":" + adPersonalization + ":" + detail;
    }

    public DmaConsent(Boolean adUserData, int consentSource, Boolean adPersonalization, String detail) {
        this(adUserData(ConsentValue.of(adUserData)), consentSource, adPersonalization, detail);
    }

    private static EnumMap<ConsentType, ConsentValue> adUserData(ConsentValue value) {
        EnumMap<ConsentType, ConsentValue> settings = new EnumMap<>(ConsentType.class);
        settings.put(ConsentType.AD_USER_DATA, value);
        return settings;
    }

    /** Nothing stored reads as source 100, all uninitialized. */
    public static DmaConsent parse(String serialized) {
        if (serialized == null) {
            return new DmaConsent((Boolean) null, 100, null, null);
        }
        // The limit of 4 keeps any colons inside the detail in the last part.
        String[] parts = serialized.split(":", 4);
        // Expects four fields; the text "null" reads back as null for ad personalization and
        // detail, and any other ad personalization text reads as FALSE unless it is "true" in any
        // letter case.
        return new DmaConsent(ConsentValue.parse(parts[1]), Integer.parseInt(parts[0]),
                "null".equals(parts[2]) ? null : Boolean.valueOf(parts[2]), "null".equals(parts[3]) ? null : parts[3]);
    }

    public static DmaConsent fromInitBundle(int source, Bundle bundle) {
        // The detail is always null for settings taken from an init bundle.
        return new DmaConsent(adUserData(ConsentValue.of(bundle.getString(ConsentType.AD_USER_DATA.key))), source, personalizedAds(bundle), null);
    }

    /** ad_personalization: "granted" is TRUE, "denied" FALSE, else null. */
    public static Boolean personalizedAds(Bundle bundle) {
        ConsentValue value = ConsentValue.of(bundle.getString("ad_personalization"));
        return value == ConsentValue.UNINITIALIZED ? null : value == ConsentValue.GRANTED;
    }

    @Override
    public String toString() {
        return serialized;
    }
}
