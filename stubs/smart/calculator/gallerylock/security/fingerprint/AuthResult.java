// Stand-in for the fingerprint sensor (a device): one reading.
package smart.calculator.gallerylock.security.fingerprint;

public class AuthResult {
    private final AuthState state;

    public AuthResult(AuthState state) {
        this.state = state;
    }

    public AuthState getState() {
        return state;
    }

    public boolean isSuccess() {
        return state == AuthState.AUTHENTICATED;
    }
}
