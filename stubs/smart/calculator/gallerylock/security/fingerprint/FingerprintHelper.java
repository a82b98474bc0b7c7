// Stand-in for the fingerprint sensor (a device): no hardware unless a test's own call sets it.
package smart.calculator.gallerylock.security.fingerprint;

import android.content.Context;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public abstract class FingerprintHelper {
    private static boolean hardware, enrolled;
    private static final PublishSubject<AuthResult> sensor = PublishSubject.create();

    /** Test hook: a sensor with or without an enrolled finger. */
    public static void setSensor(boolean hasHardware, boolean hasEnrolled) {
        hardware = hasHardware;
        enrolled = hasEnrolled;
    }

    /** Test hook: a finger on the sensor, matching or not. */
    public static boolean touch(boolean match) {
        if (!sensor.hasObservers()) return false;
        sensor.onNext(new AuthResult(match ? AuthState.AUTHENTICATED : AuthState.FAILED));
        return true;
    }

    public static boolean isHardwareDetected(Context context) {
        return hardware;
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        return hardware && enrolled;
    }

    public static boolean isAvailable(Context context) {
        return hasEnrolledFingerprints(context);
    }

    public static Observable<AuthResult> authenticate(Context context) {
        return isAvailable(context) ? sensor : Observable.error(new IllegalStateException("No fingerprint sensor"));
    }
}
