package theme;

import android.app.Activity;

import app.ads.StyleIds;

/**
 * Themes of the full-screen media screens, which are kept out of the user's colour theme.
 */
public abstract class ThemeHelper {
    /**
     * Sets the given style, or the dark gallery style when null; call before super.onCreate.
     */
    public static void applyGalleryTheme(Activity activity, Integer style) {
        activity.setTheme(style != null ? style : StyleIds.galleryTheme);
    }
}
