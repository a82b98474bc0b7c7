package smart.calculator.gallerylock.lock;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import smart.calculator.gallerylock.activity.AppProtectionActivity;
import smart.calculator.gallerylock.service.ProtectionService;

/**
 * Opens the lock screen over a locked app or a radio being turned on: drawn over the screen by
 * {@link ProtectionService} when the app may draw overlays, else as {@link AppProtectionActivity}.
 */
public abstract class LockLauncher {

    /**
     * The locked package itself is read by the lock screen from the engine that launched it.
     */
    public static void showLockScreen(String packageName, Context context, boolean fromAccess, boolean wifiLock, boolean btLock) {
        if (Settings.canDrawOverlays(context)) {
            Intent service = new Intent(context, ProtectionService.class);
            service.putExtra("fromAccess", fromAccess);
            service.putExtra("wifiLock", wifiLock);
            service.putExtra("btLock", btLock);
            // System UI is only locked on its recents screen (ProtectionEngineAccessibility)
            service.putExtra("isRecentApp", "com.android.systemui".equals(packageName));
            context.startService(service);
            return;
        }
        Intent intent = new Intent(context, AppProtectionActivity.class);
        intent.putExtra("fromAccess", fromAccess);
        intent.putExtra("wifiLock", wifiLock);
        intent.putExtra("btLock", btLock);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }
}
