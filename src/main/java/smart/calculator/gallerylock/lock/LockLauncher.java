package smart.calculator.gallerylock.lock;

import android.content.Context;
import android.content.Intent;

import smart.calculator.gallerylock.activity.AppProtectionActivity;

/**
 * Opens the lock screen over a locked app or a radio being turned on.
 */
public abstract class LockLauncher {

    /**
     * The locked package itself is read by the lock screen from the engine that launched it.
     */
    public static void showLockScreen(String packageName, Context context, boolean fromAccess, boolean wifiLock, boolean btLock) {
        Intent intent = new Intent(context, AppProtectionActivity.class);
        intent.putExtra("fromAccess", fromAccess);
        intent.putExtra("wifiLock", wifiLock);
        intent.putExtra("btLock", btLock);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }
}
