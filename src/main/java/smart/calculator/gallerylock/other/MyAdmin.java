/*
 * Device admin receiver for uninstall protection. On enable or disable it shows a toast with the
 * new state and stores it in the "uninstall" preference. When the user asks to disable it, the
 * system shows a warning message returned by this class.
 */
package smart.calculator.gallerylock.other;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.utils.Prefs;

public class MyAdmin extends DeviceAdminReceiver {
    /**
     * Keeps the toast and the stored flag in step, so the preference follows each enable and
     * disable callback.
     */
    void announceProtectionState(Context context, CharSequence message, boolean enabled) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        Prefs.putBoolean("uninstall", enabled);
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this text to the user before the admin is deactivated.
        return context.getString(R.string.off_uninstall_protection_cause_less_secure);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        announceProtectionState(context, context.getString(R.string.calculator_uninstall_protection_s, context.getString(R.string.off)), false);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        announceProtectionState(context, context.getString(R.string.calculator_uninstall_protection_s, context.getString(R.string.on)), true);
    }
}
