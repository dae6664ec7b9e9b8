package analytics;

import java.util.EnumMap;

/** One consent state, with its one-letter code for prefs. */
public enum ConsentValue {
    UNINITIALIZED('-'),
    GRANTED('G'),
    DENIED('D');

    public final char code;

    ConsentValue(char code) {
        this.code = code;
    }

    public static ConsentValue of(Boolean granted) {
        return granted == null ? UNINITIALIZED : granted ? GRANTED : DENIED;
    }

    /** An init-bundle value: "granted" or "denied"; anything else is uninitialized. */
    public static ConsentValue of(String value) {
        return "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : UNINITIALIZED;
    }

    public static ConsentValue of(char code) {
        for (ConsentValue value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNINITIALIZED;
    }

    /** Each type's code in order, "-" for those not in the map. */
    public static String codes(EnumMap<ConsentType, ConsentValue> states) {
        StringBuilder codes = new StringBuilder();
        for (ConsentType type : ConsentType.values()) {
            codes.append(states.containsKey(type) ? states.get(type).code : '-');
        }
        return codes.toString();
    }

    /** The reverse of {@link #codes}. */
    public static EnumMap<ConsentType, ConsentValue> parse(String codes) {
        EnumMap<ConsentType, ConsentValue> states = new EnumMap<>(ConsentType.class);
        for (ConsentType type : ConsentType.values()) {
            states.put(type, type.ordinal() < codes.length() ? of(codes.charAt(type.ordinal())) : UNINITIALIZED);
        }
        return states;
    }
}
