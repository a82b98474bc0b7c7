package listeners;

/**
 * Receives the overall result of BaseSecureActivity.checkAndRequest.
 */
public interface PermissionCallback {
    void onResult(boolean allGranted);
}
