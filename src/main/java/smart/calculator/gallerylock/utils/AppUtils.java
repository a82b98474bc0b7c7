package smart.calculator.gallerylock.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.service.ProtectionEngineAccessibility;

/**
 * Helpers of the app lock: its broadcasts, services and the intruder mail.
 */
public abstract class AppUtils {

    public static final String ACTION_LOCK = "smart.calculator.gallerylock.ACTION_LOCK";
    public static final String ACTION_RESET_LOCK = "smart.calculator.gallerylock.ACTION_RESET_LOCK";
    public static final String ACTION_ACCESSIBILITY_CONNECTED = "smart.calculator.gallerylock.ACTION_ACCESSIBILITY_CONNECTED";
    public static final String ACTION_REFRESH_LOCKED_APPS = "smart.calculator.gallerylock.ACTION_REFRESH_LOCKED_APPS";
    public static final String ACTION_DISMISS_LOCK = "smart.calculator.gallerylock.ACTION_DISMISS_LOCK";

    /**
     * Lock screen colour per package; a package without an entry uses the saved lock colour.
     */
    public static final Map<String, Integer> appColors = new HashMap<>();

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * From Android 10 an app in the background may not start activities; it posts a notification instead.
     */
    public static boolean isBackgroundStartRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean canColorStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The intruder mail endpoint: the "mailApiUrl" setting, else the mail_api_url resource.
     */
    public static String getMailApiUrl() {
        return PrefsHelper.getString("mailApiUrl", MyApplication.getInstance().getString(R.string.mail_api_url));
    }

    public static String encodeImageFile(String path) throws IOException {
        return Base64.encodeToString(FileUtils.readFileToByteArray(new File(path)), Base64.NO_WRAP);
    }

    /**
     * A service started from the background must go to the foreground on Android 8 and later.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        String service = new ComponentName(context, ProtectionEngineAccessibility.class).flattenToString();
        return enabled != null && enabled.contains(service);
    }
}
