/*
 * Reads a color resource through the view's own context, so theme-dependent colors resolve for
 * that view.
 */
package app.theme;

import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public final class ThemeColors {
    private ThemeColors() {
    }

    public static int getColor(View view, @ColorRes int colorRes) {
        return ContextCompat.getColor(view.getContext(), colorRes);
    }
}
