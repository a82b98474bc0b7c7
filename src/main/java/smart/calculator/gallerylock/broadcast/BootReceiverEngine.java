/*
 * Runs at boot and starts AppProtectionEngine when the lock should be active. A frozen state does
 * not survive a reboot: it is cleared and the lock is switched back on first.
 */
package smart.calculator.gallerylock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import smart.calculator.gallerylock.service.AppProtectionEngine;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.Prefs;

public class BootReceiverEngine extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)  {
        // After this step a frozen device always has "startApplock" true, so the check below
        // depends only on "isAccess".
        if (Prefs.getBoolean("isFrozen", false)) {
            Prefs.putBoolean("isFrozen", false);
            Prefs.putBoolean("startApplock", true);
        }
        // "startApplock" defaults to true, so the service also starts when the preference has
        // never been written.
        if (Prefs.getBoolean("startApplock", true) &&
                !Prefs.getBoolean("isAccess", false)) {
            Intent serviceIntent = new Intent(context, AppProtectionEngine.class);
            AppUtils.startServiceCompat(context, serviceIntent);
        }
    }
}
