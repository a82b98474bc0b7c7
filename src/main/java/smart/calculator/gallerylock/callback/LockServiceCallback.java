package smart.calculator.gallerylock.callback;

/**
 * Events of the overlay lock screen.
 */
public interface LockServiceCallback {

    void onLockEvent(String category, String action, String label);

    void onPatternStateChanged(int state);
}
