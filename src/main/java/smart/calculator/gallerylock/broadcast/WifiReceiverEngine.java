/*
 * Guards the Wi-Fi and Bluetooth switches when the locked package list contains the markers
 * "com.wifi" or "com.bt". When Wi-Fi becomes enabled or Bluetooth starts turning on, the radio may
 * be switched back off, and after a short delay the lock screen for that marker is shown if the
 * radio is off. Nothing happens while "isFrozen" is set. The "wifiDisabled" and "btDisabled"
 * preferences decide whether the radio is forced off, and these handlers set them back to true on
 * the state changes noted below.
 */
package smart.calculator.gallerylock.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import smart.calculator.gallerylock.database.AppDatabase;
import smart.calculator.gallerylock.lock.LockLauncher;
import smart.calculator.gallerylock.utils.Prefs;

public class WifiReceiverEngine extends BroadcastReceiver {

    /**
     * Wi-Fi and Bluetooth state changes reach only receivers registered at run time (Android 8
     * and later), so the running lock engine registers one and unregisters it when it stops.
     */
    public static WifiReceiverEngine register(Context context) {
        WifiReceiverEngine receiver = new WifiReceiverEngine();
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The database is asked for the locked list twice, once for each marker, on every
        // broadcast.
        boolean wifiLock = AppDatabase.getInstance(context).getLockedPackages().contains("com.wifi");
        boolean btLock = AppDatabase.getInstance(context).getLockedPackages().contains("com.bt");
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
            if (!wifiLock) {
                return;
            }
            if (!Prefs.getBoolean("isFrozen", false)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // States other than disabled and enabled, such as the default WIFI_STATE_UNKNOWN, are
                // ignored. Wifi going off re-arms "wifiDisabled".
                if (wifiState != WifiManager.WIFI_STATE_DISABLED) {
                    if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
                        return;
                    }
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // Wi-Fi is forced off only while "wifiDisabled" is true; it defaults to true
                    // when unset.
                    if (Prefs.getBoolean("wifiDisabled", true)) {
                        wifiManager.setWifiEnabled(false);
                    }
                    // The 500 ms delay gives the disable call time to take effect. The lock screen
                    // then appears only if Wi-Fi is really off, so it is skipped when Wi-Fi stayed
                    // on.
                    new Handler().postDelayed( () -> {
                        if (!wifiManager.isWifiEnabled()) {
                            LockLauncher.showLockScreen("com.wifi", context, false, true, false);
                        }
                    }, 500);
                    return;
                }
                Prefs.putBoolean("wifiDisabled", true);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
            if (!btLock) {
                return;
            }
            if ((!Prefs.getBoolean("isFrozen", false))) {
                // Integer.MIN_VALUE as the default keeps a missing extra from matching any
                // Bluetooth state.
                int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                // Here turning on is the trigger, and
                // reaching on re-arms "btDisabled".
                if (btState != BluetoothAdapter.STATE_TURNING_ON) {
                    if (btState != BluetoothAdapter.STATE_ON) {
                        return;
                    }
                    Prefs.putBoolean("btDisabled", true);
                    return;
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // As with Wi-Fi, the adapter is disabled only while "btDisabled" is true, which is
                // the default.
                if (Prefs.getBoolean("btDisabled", true)) {
                    adapter.disable();
                }
                // Bluetooth is given 1000 ms, twice the Wi-Fi delay, before the adapter state is
                // checked.
                new Handler().postDelayed(() -> {
                    if (!adapter.isEnabled()) {
                        LockLauncher.showLockScreen("com.bt", context, false, false, true);
                    }
                }, 1000);
            }
        }
    }
}
