package format;

import common.Holder;

/** Builds {@code name{v1, v2}} from a chain of kind-19 holders: primary is the value, secondary the next. */
public class DescriptionBuilder {
    public final String name;
    public final Holder head = new Holder(19, false);
    public Object tail = head;

    public DescriptionBuilder(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        String separator = "";
        for (Holder entry = (Holder) head.secondary; entry != null; entry = (Holder) entry.secondary) {
            text.append(separator).append(String.valueOf(entry.primary));
            separator = ", ";
        }
        return text.append('}').toString();
    }
}
