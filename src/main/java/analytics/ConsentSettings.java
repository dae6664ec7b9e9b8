package analytics;

import android.os.Bundle;

import java.util.EnumMap;

/** Consent states and the source that set them; a lower source number takes precedence. */
public class ConsentSettings {
    public final EnumMap<ConsentType, ConsentValue> states;
    public final int source;

    public ConsentSettings(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    public ConsentSettings(EnumMap<ConsentType, ConsentValue> states, int source) {
        this.states = states;
        this.source = source;
    }

    /** Uninitialized counts as granted. */
    public boolean isGranted(ConsentType type) {
        return states.get(type) != ConsentValue.DENIED;
    }

    /** 100 is what a missing stored source reads as. */
    public static boolean takesPrecedence(int proposed, int stored) {
        return proposed <= stored;
    }

    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        EnumMap<ConsentType, ConsentValue> states = new EnumMap<>(ConsentType.class);
        states.put(ConsentType.AD_STORAGE, ConsentValue.of(bundle.getString(ConsentType.AD_STORAGE.key)));
        states.put(ConsentType.ANALYTICS_STORAGE, ConsentValue.of(bundle.getString(ConsentType.ANALYTICS_STORAGE.key)));
        return new ConsentSettings(states, source);
    }

    /** The form stored in prefs, one letter a type. */
    @Override
    public String toString() {
        return ConsentValue.codes(states);
    }
}
