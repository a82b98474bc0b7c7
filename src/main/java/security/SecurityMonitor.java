package security;

import android.app.Activity;

/**
 * Follows one secure screen between pause and resume. Re-locking on return to the app is
 * LockAgainHelper's work.
 */
public class SecurityMonitor {
    private Activity resumed;

    public static SecurityMonitor create(Activity activity) {
        return new SecurityMonitor();
    }

    public void pause() {
        resumed = null;
    }

    public void resume(Activity activity) {
        resumed = activity;
    }
}
