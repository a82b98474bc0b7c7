// Stand-in for the fingerprint sensor (a device): what a reading says.
package smart.calculator.gallerylock.security.fingerprint;

public enum AuthState {
    AUTHENTICATED, FAILED, HELP
}
