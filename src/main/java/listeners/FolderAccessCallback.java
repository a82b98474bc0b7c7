package listeners;

/**
 * Outcome of FolderPicker: continue with the default folder, access denied or skipped, or the SD
 * card tree granted and saved.
 */
public interface FolderAccessCallback {
    void onUseDefaultFolder();

    void onDenied();

    void onGranted();
}
