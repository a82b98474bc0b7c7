package smart.calculator.gallerylock.utils;

import android.content.Context;

/**
 * The saved unlock pattern, as {@link smart.calculator.gallerylock.patternView.PatternUtils} writes it.
 */
public class PatternStorage {

    public static final String KEY_PATTERN = "pattern";

    public PatternStorage(Context context) {
    }

    public String getStoredPattern() {
        return PrefsHelper.getString(KEY_PATTERN, "");
    }
}
