/*
 * Blocks screenshots and screen recording of this activity's window, applies the app theme unless
 * the concrete activity class is in the exempt set, and ties a SecurityMonitor to the pause/resume
 * lifecycle. Subclasses request runtime permissions through checkAndRequest. When nothing is
 * missing it skips any dialog; otherwise it runs the PermissionX flow with an explain dialog and a
 * go-to-settings dialog, and reports only the overall grant to the callback. getStoragePermissions
 * picks the storage permission set for the running Android version so callers can pass it straight
 * into checkAndRequest.
 */
package smart.calculator.gallerylock.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import listeners.PermissionCallback;

import com.permissionx.guolindev.PermissionX;

import app.ads.StringIds;

import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import security.SecurityMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import smart.calculator.gallerylock.utils.StorageUtils;
import smart.calculator.gallerylock.utils.ThemeHelper;

public abstract class BaseSecureActivity extends AppCompatActivity {
    /**
     * Matched against getClass() exactly, so a subclass of an exempt activity is not itself exempt
     * and still gets the theme.
     */
    private static final HashSet<Class<?>> EXEMPT_ACTIVITIES = new LinkedHashSet<>();

    static {
        EXEMPT_ACTIVITIES.add(MSActivity.class);
        EXEMPT_ACTIVITIES.add(PictureExpandActivity.class);
        EXEMPT_ACTIVITIES.add(MovPLayerActivity.class);
        EXEMPT_ACTIVITIES.add(GalleryReceiverActivity.class);
    }

    /**
     * Created in onCreate; onPause and onResume dereference it, so both rely on onCreate having
     * run first.
     */
    SecurityMonitor monitor;

    private boolean isPermissionMissing(String permission) {
        return !PermissionX.isGranted(this, permission);
    }

    private void showCoreRationale(ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, "Core functions are based on these permissions",
                getString(StringIds.ok), getString(StringIds.cancel));
    }

    private void showSettingsRationale(ForwardScope scope, List<String> deniedList) {
        scope.showForwardToSettingsDialog(deniedList, "You need to manually allow the permissions in Settings.",
                getString(StringIds.ok), getString(StringIds.cancel));
    }

    /**
     * The granted and denied lists are dropped; the callback learns only whether everything was
     * granted, and a null callback makes the result go nowhere.
     */
    private static void notifyPermissionResult(PermissionCallback callback,
                                               boolean allGranted,
                                               List<String> granted,
                                               List<String> denied) {
        if (callback != null) {
            callback.onResult(allGranted);
        }
    }

    public void checkAndRequest(PermissionCallback callback, ArrayList<String> permissions) {
        // Only permissions not yet granted count here. If none are missing, the callback gets true
        // at once, with no dialog.
        List<String> missingPermissions =
                FluentIterable.from(permissions).filter(this::isPermissionMissing).toList();
        if (missingPermissions.isEmpty()) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            // The full requested list, not just the missing subset, is handed to PermissionX; its
            // result reaches the callback through notifyPermissionResult.
            PermissionX.init(this)
                    .permissions(permissions)
                    .onExplainRequestReason(this::showCoreRationale)
                    .onForwardToSettings(this::showSettingsRationale)
                    .request((allGranted, grantedList, deniedList) ->
                            notifyPermissionResult(callback, allGranted, grantedList, deniedList));
        }
    }

    public ArrayList<String> getStoragePermissions() {
        // Android 13+ gets the two media-read permissions, e.g. [READ_MEDIA_IMAGES,
        // READ_MEDIA_VIDEO]. Android 11–12 gets READ_EXTERNAL_STORAGE, and anything older gets
        // WRITE_EXTERNAL_STORAGE.
        if (StorageUtils.isAndroid13OrNewer()) {
            return Lists.newArrayList(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO});
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Lists.newArrayList(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        } else {
            return Lists.newArrayList(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the secure flag and the theme are set before super.onCreate, so they are in effect
        // before the subclass inflates its layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (!EXEMPT_ACTIVITIES.contains(getClass())) {
            ThemeHelper.applyTheme(this); // Apply theme for non-exempt activities
        }
        monitor = SecurityMonitor.create(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Pauses the monitor with each pause and resumes it with each resume, so it is active only
        // while this screen is in the foreground.
        monitor.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        monitor.resume(this);
        super.onResume();
    }
}
