package analytics;

import fonts.TypefaceCallback;

/** A typeface request; the callback may be null. */
public class TypefaceRequest {
    public final TypefaceCallback callback;

    public TypefaceRequest(TypefaceCallback callback) {
        this.callback = callback;
    }
}
