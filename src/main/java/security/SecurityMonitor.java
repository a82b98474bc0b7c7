package security;

import android.app.Activity;

/**
 * The pause and resume hooks of one secure screen. Re-locking on return to the app is
 * LockAgainHelper's work, so nothing more is kept here.
 */
public class SecurityMonitor {
    public static SecurityMonitor create(Activity activity) {
        return new SecurityMonitor();
    }

    public void pause() {
    }

    public void resume(Activity activity) {
    }
}
