package transition;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action after a delay, unless the activity is finishing by then.
 */
public abstract class TransitionDelay {
    public static void schedule(Activity activity, long delayMs, Runnable action) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!activity.isFinishing()) action.run();
        }, delayMs);
    }
}
