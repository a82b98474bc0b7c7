// Stand-in for the interstitial-ad gate before the vault opens (ads are not rebuilt): no ad is ever loaded.
package transition;

import android.app.Activity;

public abstract class TransitionGate {
    public static boolean isEnabled() {
        return false;
    }

    public static void runThrough(Activity activity, Runnable action) {
        action.run();
    }
}
