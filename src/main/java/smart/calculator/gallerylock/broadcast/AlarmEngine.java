/*
 * Receives an alarm broadcast and re-enables the lock. It sets "startApplock", clears "isFrozen",
 * and, unless "isAccess" is set, starts AppProtectionEngine and broadcasts ACTION_LOCK.
 */
package smart.calculator.gallerylock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import smart.calculator.gallerylock.service.AppProtectionEngine;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.Prefs;

public class AlarmEngine extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Prefs.putBoolean("startApplock", true);
        Prefs.putBoolean("isFrozen", false);
        // When "isAccess" is true, only the two preferences change and no service or lock
        // broadcast is started.
        if (!Prefs.getBoolean("isAccess", false)) {
            Intent appProtectionServiceIntent = new Intent(context, AppProtectionEngine.class);
            AppUtils.startServiceCompat(context, appProtectionServiceIntent);
            context.sendBroadcast(new Intent(AppUtils.ACTION_LOCK));
        }
    }
}
