package fonts;

import android.graphics.Typeface;

/** Handed in by the caller: receives a loaded typeface. */
public interface TypefaceCallback {
    void onTypefaceReady(Typeface typeface);
}
