/*
 * Runs a full-screen overlay that blocks a protected app, a Wi-Fi or Bluetooth switch, or the
 * recent-tasks screen until the user unlocks it with a PIN keypad, a pattern dialog or a
 * fingerprint. onCreate inflates the themed lock view and shows it in an overlay dialog.
 * onStartCommand, on the first non-null intent only, calls initializeLock to read the intent
 * extras and wire the keypad, then registers a receiver for screen-off, dismiss and system-dialog
 * broadcasts. A correct entry re-enables the radio, or removes the current package from the
 * lockedPackages set of AppProtectionEngine or ProtectionEngineAccessibility, then dismisses the
 * overlay and stops the service. Wrong entries are counted; at the configured count a front-camera
 * photo can be taken, saved to the intruder database on an io thread and optionally posted by
 * email with OkHttp. onDestroy releases the overlays, sounds, receiver and subscriptions.
 */
package smart.calculator.gallerylock.service;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.textview.MaterialTextView;

import androidx.transition.Transition;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import smart.calculator.gallerylock.AdHelper;
import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.activity.FingerPrintAvailableActivity;
import smart.calculator.gallerylock.activity.PasswordRecoveryActivity;
import smart.calculator.gallerylock.adapter.ColorGridAdapter;
import smart.calculator.gallerylock.callback.LockServiceCallback;
import smart.calculator.gallerylock.database.IntruderDatabase;
import smart.calculator.gallerylock.security.camera.CameraHelper;
import smart.calculator.gallerylock.helper.camera.CameraService;
import smart.calculator.gallerylock.security.fingerprint.FingerprintHelper;
import smart.calculator.gallerylock.security.fingerprint.AuthResult;
import smart.calculator.gallerylock.other.TouchFeedbackListener;
import smart.calculator.gallerylock.patternView.PatternLockView;
import smart.calculator.gallerylock.patternView.PatternListener;
import smart.calculator.gallerylock.patternView.PatternUtils;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.PatternStorage;
import smart.calculator.gallerylock.utils.Prefs;
import smart.calculator.gallerylock.utils.ThemeHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Extends CameraService, whose startCamera and capturePhoto take the intruder photo. Overrides
 * onIntruderPicture, onLockEvent and onPatternStateChanged from its supertypes, so the picture and
 * lock events arrive through these callbacks.
 */
public class ProtectionService extends CameraService implements LockServiceCallback {
    /**
     * Loaded in initializeLock. Its end listener clears every dot and sets inputLocked back to
     * false, so any path that locks input depends on this animation finishing.
     */
    Animation shakeAnimation;
    /**
     * A theme wrapper around the service, built in onCreate. It is used for every inflation,
     * dialog and toast so that the lock views pick up the app theme.
     */
    private Context context;
    /**
     * The full-screen overlay that holds lockView. dismissLock(true) calls stopSelf only when this
     * is non-null.
     */
    private Dialog lockDialog;
    private View lockView;
    /**
     * Rebuilt by each call to showPatternDialog, together with a freshly inflated patternLayout.
     */
    private Dialog patternDialog;
    private View patternLayout;
    private WindowManager windowManager;
    /**
     * Holds the digits typed so far. It is cleared when the entry runs past 12 digits, when the
     * dot row overflows and when Delete is long-pressed.
     */
    private String enteredPin = "";
    /**
     * Read in initializeLock from the stored password, with "0000" as the default. It is compared
     * with the whole of enteredPin after every digit.
     */
    private String savedPassword;
    /**
     * maxTryCount is the stored try count (default 3). The intruder photo is taken when the
     * wrong-attempt count equals it, and it is also sent in the report. backgroundColor is the
     * current lock colour, used by the error flash and the theme picker.
     */
    private int maxTryCount, backgroundColor;
    /**
     * wifiLock, btLock, fromAccessibility and isRecentTask come from the start intent. isUnlocked
     * is set on success and checked in onDestroy. inputLocked blocks digit taps while the shake
     * plays. serviceStarted makes initialization run only once.
     */
    private boolean wifiLock, btLock, fromAccessibility, isUnlocked, inputLocked, serviceStarted, isRecentTask;

    private boolean soundEnabled;
    private boolean vibrateEnabled;
    private boolean soundLoaded;
    /**
     * The click volume as a fraction of the music stream: 6 of 15 gives 0.4. It is used for both
     * the left and the right channel.
     */
    private float streamVolume;
    private int clickSoundId;
    private SoundPool soundPool;
    private AppCompatImageView iconView;
    /**
     * Stream of the last click sound played; onDestroy stops it.
     */
    private int streamId;
    /**
     * Filled from the display metrics in onCreate, then replaced in initializeLock by the stored
     * width and height. They set the centre and radius of the unlock reveal.
     */
    private int screenWidth, screenHeight;
    /**
     * The fingerprint authentication subscription; onDestroy disposes it.
     */
    private Disposable fingerprintSubscription;
    private ConstraintLayout topLayout;
    private NativeAdView adView;

    /**
     * True when the latest wrong attempt came from the fingerprint. In that case
     * sendIntruderReport returns without sending.
     */
    boolean fingerprintFailed;
    /**
     * touchStartX and touchEndX hold the x positions of a touch on the fake-cover button.
     * swipeThreshold is the rightward distance that hides the cover.
     */
    private int touchStartX, swipeThreshold, touchEndX;
    /**
     * Only ever incremented, in handleWrongAttempt. It counts PIN overflows, wrong patterns and
     * failed fingerprints together.
     */
    private int wrongCount;
    /**
     * The first non-null intent given to onStartCommand; initializeLock reads its extras.
     */
    private Intent startIntent;

    private ConstraintLayout mainLayout;

    private Vibrator vibrator;
    private LinearLayout dotsLayout;
    private int dotSize, dotMargin;
    /**
     * Set by AppIconLoadTask on a background thread. It is empty until that task finishes, and it
     * is both shown as the lock title and sent in the intruder report.
     */
    String appLabel = "";
    private PatternLockView patternLockView;

    /**
     * A ConstraintLayout Flow that lays out the keypad cells in the order of its referenced ids.
     */
    private Flow buttonFlow;
    /**
     * The twelve keypad cells in grid order, with Home at index 9 and Delete at index 11.
     * shuffleKeypad reorders this list in place.
     */
    private final List<Integer> buttonIds = Lists.newArrayList(new Integer[]{
            R.id.rl1, R.id.rl2, R.id.rl3,
            R.id.rl4, R.id.rl5, R.id.rl6,
            R.id.rl7, R.id.rl8, R.id.rl9,
            R.id.rlHome, R.id.rl0, R.id.rlDelete
    });

    /**
     * Attached only to the ten digit cells. Delete and Home have listeners of their own.
     */
    View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored while addDot's overflow shake is playing; the shake's end listener
            // lets them through again.
            if (inputLocked) return;
            int id = view.getId();
            if (id == R.id.rl0) {
                enteredPin = enteredPin + "0";
            } else if (id == R.id.rl1) {
                enteredPin = enteredPin + "1";
            } else if (id == R.id.rl2) {
                enteredPin = enteredPin + "2";
            } else if (id == R.id.rl3) {
                enteredPin = enteredPin + "3";
            } else if (id == R.id.rl4) {
                enteredPin = enteredPin + "4";
            } else if (id == R.id.rl5) {
                enteredPin = enteredPin + "5";
            } else if (id == R.id.rl6) {
                enteredPin = enteredPin + "6";
            } else if (id == R.id.rl7) {
                enteredPin = enteredPin + "7";
            } else if (id == R.id.rl8) {
                enteredPin = enteredPin + "8";
            } else if (id == R.id.rl9) {
                enteredPin = enteredPin + "9";
            }
            // The click sound plays only after the SoundPool load callback has fired and sound is
            // switched on in settings.
            if (soundLoaded && soundEnabled) {
                streamId = soundPool.play(clickSoundId, streamVolume, streamVolume, 1, 0, 1.0f);
            }
            // The dot is added before the check. With a saved PIN of "1234", the fourth tap shows
            // its dot and then unlocks. A PIN that does not match does nothing until it grows past
            // 12 digits.
            addDot();
            verifyPin(false);
        }
    };
    /**
     * Drops the last digit and its dot.
     */
    View.OnClickListener deleteClickListener = view -> {
        onDeleteClick(view);
    };

    /**
     * Opens password recovery, but only if a registration email longer than 3 characters is saved.
     * If the app may start activities from the background, it goes home and opens recovery
     * directly; otherwise it posts a notification that opens recovery.
     */
    View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Prefs.getString("regEmail", "").length() > 3) {
                if (!AppUtils.isBackgroundStartRestricted()) {
                    goToHomeScreen();
                    Intent intent = new Intent(ProtectionService.this, PasswordRecoveryActivity.class);
                    // goToHomeScreen dismisses the overlay after 500 ms, so starting recovery at
                    // 600 ms comes after the lock is gone.
                    new Handler().postDelayed(() -> startIntentSafely(intent), 600);
                } else {
                    Intent resultIntent = new Intent(ProtectionService.this, PasswordRecoveryActivity.class);
                    // TaskStackBuilder adds the parent activities of the recovery screen, so Back
                    // from that screen returns through them.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(ProtectionService.this);
                    stackBuilder.addParentStack(PasswordRecoveryActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    // Recent Android versions require a mutability flag on PendingIntents.
                    // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with
                    // the same request code 0.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ProtectionService.this);
                    AppProtectionEngine.createNotificationChannel(notificationManager, getString(R.string.reset_password));
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), AppProtectionEngine.CHANNEL_ID);
                    builder.setSmallIcon(R.drawable.ic_notify_on);
                    builder.setContentTitle(getString(R.string.reset_password));
                    builder.setAutoCancel(true);
                    builder.setContentText(getString(R.string.click_here_to_reset_password));
                    builder.setContentIntent(resultPendingIntent);
                    // Uses the fixed id 0, so asking again replaces the earlier notification
                    // instead of adding a second one.
                    notificationManager.notify(0, builder.build());
                    goToHomeScreen();
                    StorageUtils.showShortToastRes(ProtectionService.this, R.string.tap_notification_to_reset_password);
                }
            } else {
                StorageUtils.showShortToastRes(context, R.string.sorry_you_did_not_save_any_email);
            }
        }

        // Tries a plain startActivity first. Starting an activity from a service context without
        // FLAG_ACTIVITY_NEW_TASK can throw, so it retries with that flag. If the retry also fails,
        // a toast tells the user another way into recovery.
        private void startIntentSafely(Intent resultIntent) {
            try {
                startActivity(resultIntent);
            } catch (Exception ex) {
                try {
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(resultIntent);
                } catch (Exception ignored) {
                    StorageUtils.showShortToastRes(context, R.string.type_8888_in_our_calculator);
                }
            }
        }
    };

    /**
     * Shared by the pattern view for its delayed reset. removeCallbacksAndMessages(null) on it
     * cancels any reset that is still waiting.
     */
    private final Handler handler = new Handler();
    /**
     * Clears the drawn pattern and restores the title. It checks for null because it runs 2
     * seconds after a failed attempt.
     */
    private final Runnable resetPatternRunnable = new Runnable() {
        @Override
        public void run() {
            if (patternLockView != null) {
                patternLockView.clearPattern();
                ((MaterialTextView) patternLayout.findViewById(R.id.tvTitle)).setText(R.string.draw_pattern_to_unlock);
            }
        }
    };

    /**
     * Registered in onStartCommand. The dismiss action closes the lock at once. Screen off sends
     * the user home and closes the lock after a delay. Closing the system dialogs for the
     * recent-apps screen re-sends the dismiss action, which comes back to this same receiver.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents with no action are ignored.
            if (action == null) return;
            if (action.equals(AppUtils.ACTION_DISMISS_LOCK)) {
                dismissLock(true);
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                goToHomeScreen();
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("recentapps")) {
                    sendBroadcast(new Intent(AppUtils.ACTION_DISMISS_LOCK));
                }
            }
        }
    };

    /**
     * Opens the overflow menu from the more button.
     */
    private void onMoreClick(View view) {
        showPopupOptions();
    }

    /**
     * Called by AdHelper. The top layout changes only when an ad will actually be shown.
     */
    private void onAdReady(Boolean shouldShowAd) {
        if (shouldShowAd) {
            adjustAdLayout();
        }
    }

    /**
     * Fades the lock background from its colour to the error colour over 500 ms. resetErrorFlash
     * starts at 1500 ms and fades back over 500 ms, so the error colour holds for about one
     * second.
     */
    private void playErrorFlash() {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundColor, getResources().getColor(R.color.error));
        animator.setDuration(500);
        animator.addUpdateListener(animation -> setLockBackground(animation));
        animator.start();
        new Handler().postDelayed(() -> resetErrorFlash(), 1500);
    }

    /**
     * Shows a grid of 16 colours, marked with the current one. Picking a colour goes to
     * onThemeColorPicked together with both colour tables. The last line clicks the outside-touch
     * layer, which closes the popup menu behind the dialog.
     */
    private void showThemeDialog(View view) {
        Dialog gridColorDialog = new Dialog(context);
        gridColorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = StorageUtils.inflateLayout(context, R.layout.grid_dialog_color);
        ((TextView) dialogView.findViewById(R.id.textView1)).setText(R.string.theme_color);
        GridView gvColors = dialogView.findViewById(R.id.gvColorList);

        // lightColors and darkColors are parallel tables of 16 entries each; the picked grid
        // position indexes both.
        int[] lightColors = {-16738680, -769226, -6543440, -10011977, -14575885, -16728876, -11751600, -43230,
                -8825528, -6381922, -10453621, -16121, -12627531, -1499549, -26624, -5317};

        gvColors.setAdapter(new ColorGridAdapter(context, lightColors, backgroundColor));

        int[] darkColors = {-16746133, -2937054, -8708190, -11457112,
                -15108398, -16738393, -13070788, -1684967,
                -10665929, -10395295, -12232092, -24576,
                -13615201, -4056997, -689152, -278483};

        gvColors.setOnItemClickListener((parent, v, position, id) -> onThemeColorPicked(gridColorDialog, lightColors, darkColors, parent, v, position, id));
        gridColorDialog.setContentView(dialogView);
        // A service has no activity window, so the dialog must use an overlay window type:
        // TYPE_APPLICATION_OVERLAY from Oreo on, TYPE_PHONE before that.
        gridColorDialog.getWindow().setType(AppUtils.isOreoOrAbove() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        gridColorDialog.show();
        lockView.findViewById(R.id.flOutsideTouch).performClick();
    }

    /**
     * Shrinks a circle over mainLayout from radius max(width, height) down to 0 around (cx, cy),
     * so the lock vanishes toward that point. The end and cancel handlers both hide mainLayout,
     * remove the current package from the matching lockedPackages set, then call stopLock. The end
     * handler skips the removal for Wi-Fi and Bluetooth locks.
     */
    private void revealCircular(View targetView, int cx, int cy, int width, int height) {
        float radius = Math.max(width, height);
        Animator anim = ViewAnimationUtils.createCircularReveal(mainLayout, cx, cy, radius, 0);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(700L);
        targetView.setVisibility(View.VISIBLE);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator anim) {
                // Hides the layout in case the animation stopped before it covered everything.
                mainLayout.setVisibility(View.GONE);
                if (fromAccessibility) {
                    ProtectionEngineAccessibility.lockedPackages.remove(ProtectionEngineAccessibility.currentPackage);
                } else if (AppProtectionEngine.currentPackage != null && AppProtectionEngine.lockedPackages != null && !wifiLock && !btLock) {
                    AppProtectionEngine.lockedPackages.remove(AppProtectionEngine.currentPackage);
                }
                stopLock();
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                // Once the reveal completes, the layout is hidden so nothing flashes back before
                // the dialog closes.
                mainLayout.setVisibility(View.GONE);
                if (wifiLock || btLock) {
                } else if (fromAccessibility) {
                    ProtectionEngineAccessibility.lockedPackages.remove(ProtectionEngineAccessibility.currentPackage);
                } else if (AppProtectionEngine.currentPackage != null && AppProtectionEngine.lockedPackages != null) {
                    AppProtectionEngine.lockedPackages.remove(AppProtectionEngine.currentPackage);
                }
                stopLock();
            }

            @Override
            public void onAnimationRepeat(Animator a) {
            }

            @Override
            public void onAnimationStart(Animator a) {
            }
        });
    }

    /**
     * The forgot-password listener does not read its view, so passing null works. The popup is
     * then closed.
     */
    private void onForgotClick(View view) {
        forgotPasswordListener.onClick(null);
        lockView.findViewById(R.id.flOutsideTouch).performClick();
    }

    /**
     * Runs 500 ms after dismissLock(false). Unlike the immediate path, it calls stopSelf even when
     * lockDialog is null.
     */
    private void dismissDelayed() {
        if (patternDialog != null && patternDialog.isShowing()) patternDialog.dismiss();
        if (lockDialog != null && lockDialog.isShowing()) lockDialog.dismiss();
        stopSelf();
    }

    /**
     * With bypass true, as after a correct pattern, the comparison is skipped. An entry longer
     * than 12 digits counts as a wrong attempt: the 13th digit makes the length 13, which clears
     * the entry, shakes the dots (whose end listener removes them), vibrates and calls
     * handleWrongAttempt.
     */
    private void verifyPin(boolean bypass) {
        // A 20 ms buzz on every digit check, but only if vibration is switched on.
        if (vibrateEnabled) vibrator.vibrate(20);
        if (enteredPin.length() > 12) {
            enteredPin = "";
            dotsLayout.startAnimation(shakeAnimation);
            // The 300 ms error buzz plays whether or not vibration is switched on.
            vibrator.vibrate(300);
            handleWrongAttempt(false);
            return;
        }
        // Only an exact match of the whole string unlocks. A longer entry that starts with the PIN
        // never matches.
        if (enteredPin.equals(savedPassword) || bypass) {
            // Clears the stored disabled flag and turns the locked radio back on. Any exception
            // shows a toast naming WiFi or Bluetooth, but unlocking still goes on.
            try {
                if (wifiLock) {
                    Prefs.putBoolean("wifiDisabled", false);
                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifi.setWifiEnabled(true);
                } else if (btLock) {
                    Prefs.putBoolean("btDisabled", false);
                    BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                    bt.enable();
                }
            } catch (Exception ex) {
                StorageUtils.showShortToast(context, getString(R.string.not_abel_to_start_s, wifiLock ? "WiFi" : "Bluetooth"));
            }
            // For app locks, removing the package from the engine's lockedPackages set marks it
            // unlocked. Here stopLock runs only in the branch that removed a package.
            if (!wifiLock && !btLock) {
                if (fromAccessibility) {
                    ProtectionEngineAccessibility.lockedPackages.remove(ProtectionEngineAccessibility.currentPackage);
                    stopLock();
                } else if (AppProtectionEngine.currentPackage != null && AppProtectionEngine.lockedPackages != null) {
                    AppProtectionEngine.lockedPackages.remove(AppProtectionEngine.currentPackage);
                    stopLock();
                }
            } else {
                // Wi-Fi and Bluetooth locks keep no package set, so they just close.
                stopLock();
            }
            // onDestroy reads this flag to decide whether to start IntruPictureViewENgine.
            isUnlocked = true;
        }
    }

    /**
     * The fingerprint unlock path. It sets isUnlocked, closes any pattern dialog and turns the
     * radio back on. The reveal is posted to mainLayout so it starts on a later frame; the package
     * removal and stopLock happen when the reveal ends.
     */
    private void finishUnlock() {
        try {
            isUnlocked = true;
            if (patternDialog != null && patternDialog.isShowing()) patternDialog.dismiss();
            if (wifiLock) {
                Prefs.putBoolean("wifiDisabled", false);
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(true);
            } else if (btLock) {
                Prefs.putBoolean("btDisabled", false);
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                bt.enable();
            }
        } catch (Exception ex) {
            StorageUtils.showShortToast(context, getString(R.string.not_abel_to_start_s, wifiLock ? "WiFi" : "Bluetooth"));
        }

        mainLayout.post(() -> hideLockWithReveal());
    }

    /**
     * Called on the io thread by saveIntruderPicture, and blocks until the server replies. It
     * returns at once if the latest wrong attempt was a fingerprint. Every exception is swallowed,
     * so a failed send still lets the picture count as saved.
     */
    private void sendIntruderReport(String destEmail, String imagePath) {
        try {
            if (fingerprintFailed) return;
            final String url = AppUtils.getMailApiUrl();
            // Five-minute timeouts keep a slow upload from being cut off; the blocking only holds
            // the background thread.
            final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES).readTimeout(5, TimeUnit.MINUTES).writeTimeout(5, TimeUnit.MINUTES).build();
            // Both the display date and the file name are built from this single instant, so they
            // always agree.
            final Date now = new Date(System.currentTimeMillis());
            final FormBody requestBody = new FormBody.Builder()
                    .add("image", AppUtils.encodeImageFile(imagePath))
                    .add("name", appLabel)
                    .add("email", destEmail)
                    .add("date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(now))
                    .add("fileName", new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(now) + ".jpg")
                    .add("numCounts", "" + maxTryCount)
                    .build();
            final Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .header("Connection", "close")
                    .build();
            // The response is closed at once to free the connection; its body is not read.
            client.newCall(request).execute().close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shuffles all twelve cells, then swaps Home into index 9 and Delete into index 11. If Home
     * lands at index 4, the cell at index 9 moves to 4. Delete's index is looked up after that
     * first swap, so the second swap still finds it even if the first one moved it.
     */
    private void shuffleKeypad() {
        Collections.shuffle(buttonIds);
        // Home and Delete always stay in the bottom corners
        Collections.swap(buttonIds, buttonIds.indexOf(R.id.rlHome), 9);
        Collections.swap(buttonIds, buttonIds.indexOf(R.id.rlDelete), 11);
        // The Flow places cells in the order of this id array, so the shuffled list becomes the
        // on-screen grid.
        buttonFlow.setReferencedIds(Ints.toArray(buttonIds));
    }

    /**
     * Applies each blended colour from the error-flash animator.
     */
    private void setLockBackground(ValueAnimator animation) {
        mainLayout.setBackgroundColor((int) animation.getAnimatedValue());
    }

    /**
     * Returns early for a recent-tasks lock that did not come from the accessibility path, when
     * fingerprint unlock is switched off, and when FingerprintHelper reports no sensor. Otherwise
     * it shows a fingerprint label that pulses between full and 0.6 alpha every 400 ms, and starts
     * authentication.
     */
    private void startFingerprintAuth() {
        if (isRecentTask && !fromAccessibility) return;
        if (!Prefs.getBoolean("isFinger", false)) return;
        if (!FingerprintHelper.isAvailable(this)) return;
        Animation fadeAnim = new AlphaAnimation(1, 0.6f);
        fadeAnim.setDuration(400);
        fadeAnim.setInterpolator(new LinearInterpolator());
        fadeAnim.setRepeatCount(Animation.INFINITE);
        fadeAnim.setRepeatMode(Animation.REVERSE);
        TextView fingerLabel = lockView.findViewById(R.id.tvFinger);
        fingerLabel.setVisibility(View.VISIBLE);
        fingerLabel.startAnimation(fadeAnim);
        // The fingerprint activity's instance is used as the context when it exists; otherwise the
        // service itself is used.
        ContextWrapper fingerprintContext = FingerPrintAvailableActivity.instance;
        // Authenticates on an io thread and delivers results on the main thread, so
        // onFingerprintResult can touch views. Errors are dropped, which leaves the label pulsing.
        fingerprintSubscription = FingerprintHelper.authenticate(fingerprintContext == null ? this : fingerprintContext).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                this::onFingerprintResult,
                t -> { }
        );
        // The fingerprint hint toast appears only the first time.
        if (Prefs.getBoolean("isFirstTimeFinger", true)) {
            StorageUtils.showLongToastRes(context, R.string.you_can_use_your_fingerprint);
            Prefs.putBoolean("isFirstTimeFinger", false);
        }
    }

    /**
     * The second half of the error flash: it fades from the error colour back to backgroundColor
     * over 500 ms. Any exception is ignored.
     */
    private void resetErrorFlash() {
        try {
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.error), backgroundColor);
            animator.setDuration(500);
            animator.addUpdateListener(animation -> setLockBackgroundFromAnimator(animation));
            animator.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Requires patternLayout to be inflated already. A pattern of 4 or more dots is turned into a
     * string and compared with the stored one. A match closes the dialog and unlocks through
     * verifyPin(true). A mismatch shows an error, resets after 2 s and counts a wrong attempt. A
     * pattern of fewer than 4 dots shows a hint and is not counted.
     */
    private void setupPatternView() {
        patternLockView = patternLayout.findViewById(R.id.patternView);
        patternLockView.setAspectRatioEnabled(true);
        final MaterialTextView titleText = patternLayout.findViewById(R.id.tvTitle);

        patternLockView.setPatternListener(new PatternListener() {
            @Override
            public void onPatternDetected(List<PatternLockView.PatternDot> nodes) {
                if (nodes.size() >= 4) {
                    String enteredPattern = PatternUtils.toPatternString(patternLockView, nodes);
                    PatternStorage patternStorage = new PatternStorage(context);
                    String savedPattern = patternStorage.getStoredPattern();
                    // If no pattern is stored, every pattern takes the wrong branch.
                    if (savedPattern != null && savedPattern.equals(enteredPattern)) {
                        patternDialog.dismiss();
                        verifyPin(true);
                    } else {
                        titleText.setText(R.string.wrong_pattern);
                        patternLockView.setViewMode(PatternLockView.MODE_WRONG);
                        // Cancels any reset still waiting, so only one reset fires, 2 seconds
                        // after the latest failure.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(resetPatternRunnable, 2000);
                        handleWrongAttempt(false);
                    }
                } else {
                    titleText.setText(R.string.connect_at_least_4_dots);
                    patternLockView.setViewMode(PatternLockView.MODE_WRONG);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(resetPatternRunnable, 2000);
                }
            }

            @Override
            public void onPatternChanged(List<PatternLockView.PatternDot> nodes) {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternStart() {
                // Drawing again cancels a pending reset, so the new pattern is not wiped partway
                // through.
                handler.removeCallbacksAndMessages(null);
                titleText.setText(R.string.draw_pattern_to_unlock);
            }
        });
    }

    /**
     * Closing the pattern dialog leaves the PIN lock showing.
     */
    private void onPatternCancel(View view) {
        patternDialog.dismiss();
    }

    /**
     * Shrinks the lock toward the bottom centre. With 720 by 1280 the centre is (360, 1280) and
     * the radius is max(720, 1280) = 1280, which reaches the top edge straight above. If starting
     * the reveal throws, the same package removal and stopLock run at once.
     */
    private void hideLockWithReveal() {
        try {
            int centerX = screenWidth / 2;
            int centerY = screenHeight;
            // Circular reveal exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                revealCircular(mainLayout, centerX, centerY, screenWidth, centerY);
            }
        } catch (Exception e) {
            if (wifiLock || btLock) {
            } else if (fromAccessibility) {
                ProtectionEngineAccessibility.lockedPackages.remove(ProtectionEngineAccessibility.currentPackage);
            } else if (AppProtectionEngine.currentPackage != null && AppProtectionEngine.lockedPackages != null) {
                AppProtectionEngine.lockedPackages.remove(AppProtectionEngine.currentPackage);
            }
            stopLock();
        }
    }

    /**
     * Shows the outside-touch layer and the popup menu together; tapping the layer hides both. The
     * item listeners are set again each time the menu opens.
     */
    private void showPopupOptions() {
        lockView.findViewById(R.id.flOutsideTouch).setVisibility(View.VISIBLE);
        lockView.findViewById(R.id.popup).setVisibility(View.VISIBLE);
        lockView.findViewById(R.id.llChangeTheme).setOnClickListener(v -> showThemeDialog(v));
        lockView.findViewById(R.id.llForgetPassword).setOnClickListener(v -> onForgotClick(v));
    }

    /**
     * The regex ".$" removes the last character; an empty entry stays empty. The last dot is
     * removed to match.
     */
    private void onDeleteClick(View view) {
        enteredPin = enteredPin.replaceFirst(".$", "");
        removeLastDot();
    }

    /**
     * Called when an ad will be shown. It starts a 300 ms overshoot transition on topLayout, then
     * centres the ad container across the parent, moves the app icon and title into their
     * placeholders, and shrinks the title to 16sp. beginDelayedTransition must come before the
     * changes, or they would jump without animating.
     */
    private void adjustAdLayout() {
        Placeholder iconPh = lockView.findViewById(R.id.iconPlaceholder);
        Placeholder textPh = lockView.findViewById(R.id.titlePlaceholder);
        TextView titleTextView = lockView.findViewById(R.id.lock_textView1);
        Transition transition = new AutoTransition();
        transition.setDuration(300L);
        transition.setInterpolator(new OvershootInterpolator());
        TransitionManager.beginDelayedTransition(topLayout, transition);
        FrameLayout adContainer = lockView.findViewById(R.id.adParent);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
        params.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        adContainer.setLayoutParams(params);
        iconPh.setContentId(R.id.iv_appicon);
        textPh.setContentId(R.id.lock_textView1);
        titleTextView.setTextSize(16);
    }

    /**
     * The old colour is read from settings, falling back to the current colour. The picked light
     * colour and its dark twin are both stored, and the background blends from the old colour to
     * the new one over 2 s.
     */
    private void onThemeColorPicked(Dialog dialog, int[] light, int[] dark, AdapterView parent, View v, int position, long id) {
        dialog.dismiss();
        int oldColor = Prefs.getInt("lockBgColor", backgroundColor);
        backgroundColor = light[position];
        int darkColor = dark[position];
        Prefs.putInt("lockBgColor", backgroundColor);
        Prefs.putInt("lockBgColorDark", darkColor);
        // The "backgroundColor" property resolves to View.setBackgroundColor, and ArgbEvaluator
        // blends each colour channel separately.
        ObjectAnimator anim = ObjectAnimator.ofObject(mainLayout, "backgroundColor",
                new ArgbEvaluator(), oldColor, backgroundColor);
        anim.setDuration(2000L);
        anim.start();
    }

    private void setLockBackgroundFromAnimator(ValueAnimator animation) {
        mainLayout.setBackgroundColor((int) animation.getAnimatedValue());
    }

    /**
     * The SoundPool builder is available from API 21. This pool allows up to 6 streams at once,
     * tagged as sonification.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPoolApi21() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(6).build();
    }

    /**
     * The older constructor, for before API 21: 10 streams on the music stream.
     */
    protected void createSoundPoolLegacy() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Runs on an io thread. Picks a label for the locked item (a fixed name, or the package label
     * with "App lock" as fallback), adds the photo to the intruder database and sets the
     * new-intruder flag. If email reports are on, the report goes to the intruder address, or else
     * to the registration email, each used only when longer than 1 character. It then signals
     * success, or the exception, unless the subscriber has already disposed.
     */
    private void saveIntruderPicture(File photoFile, SingleEmitter<Boolean> emitter) {
        try {
            IntruderDatabase db = new IntruderDatabase(this);
            db.open(this);
            String lockedName;
            if (wifiLock) lockedName = "Wifi";
            else if (btLock) lockedName = "Bluetooth";
            else if (isRecentTask) lockedName = "Recent Task";
            else {
                try {
                    lockedName = "" + getPackageManager().getApplicationInfo(fromAccessibility ? ProtectionEngineAccessibility.currentPackage : AppProtectionEngine.currentPackage, 0).loadLabel(getPackageManager());
                } catch (PackageManager.NameNotFoundException ignored) {
                    lockedName = "App lock";
                }
            }
            db.addIntruder(photoFile.getPath(), photoFile.getName(), lockedName);
            Prefs.putBoolean("isNew", true);
            if (Prefs.getBoolean("mailIntru", true)) {
                if (Prefs.getString("mailIdIntru", "").length() > 1) {
                    sendIntruderReport(Prefs.getString("mailIdIntru", ""), photoFile.getPath());
                } else if (Prefs.getString("regEmail", "").length() > 1) {
                    sendIntruderReport(Prefs.getString("regEmail", ""), photoFile.getPath());
                }
            }
            if (!emitter.isDisposed()) emitter.onSuccess(Boolean.TRUE);
        } catch (Exception emitterEx) {
            if (!emitter.isDisposed()) emitter.onError(emitterEx);
        }
    }

    /**
     * Success runs the animated unlock. Failure buzzes for 200 ms and counts a wrong attempt
     * flagged as a fingerprint attempt, which stops the email report.
     */
    private void onFingerprintResult(AuthResult result) {
        if(result.isSuccess()) {
            finishUnlock();
        }else{
            vibrator.vibrate(200);
            handleWrongAttempt(true);
        }
    }

    /**
     * 45 percent of the button width: a 400 px button gives 180 px. It is called through post so
     * the width has been measured.
     */
    private void computeSwipeThreshold(View v) {
        swipeThreshold = (v.getWidth() * 45) / 100;
    }

    /**
     * The first tap shows the swipe hint; later taps go to the home screen.
     */
    private void onFakeButtonClick(View view) {
        if (Prefs.getBoolean("isFirstFake", true)) {
            StorageUtils.showLongToastRes(context, R.string.swipe_from_left_to_right_on_button);
            Prefs.putBoolean("isFirstFake", false);
        } else returnHome();
    }

    /**
     * Passed to AdHelper as its second callback. It clears
     * ProtectionEngineAccessibility.lastHandledPackage both before leaving and again 1000 ms
     * later.
     */
    private void resetAndGoHome() {
        ProtectionEngineAccessibility.lastHandledPackage = "";
        goToHomeScreen();
        new Handler().postDelayed(() -> ProtectionEngineAccessibility.lastHandledPackage = "", 1000);
    }

    /**
     * view is the outside-touch layer, so this hides both the layer and the popup.
     */
    private void hidePopup(View view) {
        lockView.findViewById(R.id.popup).setVisibility(View.GONE);
        view.setVisibility(View.GONE);
    }

    // A long enough swipe to the right hides the fake crash cover
    private boolean onFakeSwipe(View fakeRoot, View view, MotionEvent event) {
        // On DOWN, a threshold below 50 (for example, not yet measured) is raised to 200. On UP,
        // moving right by the threshold or more hides the cover. A move of 50 px or more is
        // consumed without hiding, so no click fires. A shorter move returns false, so the click
        // handler runs. With a threshold of 180: 200 px hides the cover, 100 px is swallowed, and
        // 20 px counts as a tap.
        boolean isSwipe = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartX = (int) event.getX();
            if (swipeThreshold < 50) {
                swipeThreshold = 200;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            touchEndX = (int) event.getX();
            if (touchEndX - touchStartX >= swipeThreshold) {
                fakeRoot.setVisibility(View.GONE);
                isSwipe = true;
            } else if (touchEndX - touchStartX >= 50) isSwipe = true;
        }
        return isSwipe;
    }

    /**
     * Marks the click sound ready. The status argument is not checked.
     */
    private void onSoundLoaded(SoundPool pool, int sampleId, int status) {
        soundLoaded = true;
    }

    private void onHomeClick(View view) {
        returnHome();
    }

    /**
     * Clears the whole entry and every dot. It returns false, so the long press is not reported as
     * handled.
     */
    private boolean onDeleteLongClick(View view) {
        enteredPin = "";
        dotsLayout.removeAllViews();
        return false;
    }

    private void onPatternClick(View view) {
        showPatternDialog();
    }

    /**
     * Saves the event with the locked package. Outside the accessibility path, it saves nothing
     * when the engine has no current package or set.
     */
    @Override
    public void onLockEvent(String category, String action, String label) {
        String targetPackage;
        if (fromAccessibility) targetPackage = ProtectionEngineAccessibility.currentPackage;
        else {
            if (AppProtectionEngine.currentPackage == null || AppProtectionEngine.lockedPackages == null) return;
            targetPackage = AppProtectionEngine.currentPackage;
        }
        Prefs.saveLockEvent(category, action, label, targetPackage);
    }

    /**
     * Records whether this attempt came from the fingerprint, then counts it. At 5 or more it
     * shows a toast and goes home. At exactly maxTryCount, and if selfies are on, it takes a
     * front-camera photo. With a try count of 3, the third miss takes the photo and the fifth
     * sends the user home.
     */
    public void handleWrongAttempt(boolean viaFinger) {
        fingerprintFailed = viaFinger;
        wrongCount++;
        if (wrongCount >= 5) {
            StorageUtils.showLongToastRes(context, R.string.maximum_try_over);
            goToHomeScreen();
        } else if (wrongCount == maxTryCount) {
            if (Prefs.getBoolean("isSelfie", false)) {
                try {
                    // The photo is named by the current time and stored under the app's files
                    // directory in lockerVault/selfieVault.
                    String dirPath = getFilesDir() + "/lockerVault/selfieVault";
                    String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
                    File dir = new File(dirPath);
                    // Creates any missing parent folders and throws if it cannot. The surrounding
                    // catch then drops the photo silently.
                    FileUtils.forceMkdir(dir);
                    File photoFile = new File(dir, fileName + ".jpg");

                    CameraHelper.Builder configBuilder = new CameraHelper().getBuilder(this);
                    configBuilder.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    configBuilder.setCameraResolution(7895);
                    configBuilder.setImageFormat(849);
                    configBuilder.setImageFile(photoFile);
                    configBuilder.setImageRotation(270);
                    CameraHelper helper = configBuilder.build();

                    // Without camera permission the configuration is built, but no photo is taken.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        return;
                    // capturePhoto runs 1000 ms after the camera has started.
                    if (startCamera(helper)) {
                        new Handler().postDelayed(() -> capturePhoto(), 1000);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Does nothing if the dialog is already showing. Otherwise it inflates a fresh pattern layout
     * in the lock colour, hides the continue button and wires Cancel, then shows it in a centred,
     * wrap-content overlay window. setupPatternView must run after the inflate because it looks up
     * views inside patternLayout.
     */
    public void showPatternDialog() {
        if (patternDialog != null && patternDialog.isShowing()) return;
        patternLayout = StorageUtils.inflateLayout(context, R.layout.view_pattern);
        patternLayout.setBackgroundColor(backgroundColor);
        patternLayout.findViewById(R.id.btContinue).setVisibility(View.GONE);
        patternLayout.findViewById(R.id.btCancel).setOnClickListener(v -> onPatternCancel(v));

        setupPatternView();
        patternDialog = new Dialog(context);
        patternDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (patternDialog.getWindow() != null) {
            patternDialog.getWindow().setType(AppUtils.isOreoOrAbove() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
            patternDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            patternDialog.getWindow().setGravity(Gravity.CENTER);
        }
        patternDialog.setContentView(patternLayout);
        patternDialog.show();
    }

    /**
     * Always closes the lock at once, with no delay.
     */
    public void stopLock() {
        dismissLock(true);
    }

    public void returnHome() {
        goToHomeScreen();
    }

    @Override
    public void onPatternStateChanged(int state) {
    }

    /**
     * Removes the newest dot, the child at the highest index.
     */
    void removeLastDot() {
        int lastIndex = dotsLayout.getChildCount() - 1;
        View child = dotsLayout.getChildAt(lastIndex);
        dotsLayout.removeView(child);
    }

    /**
     * Reads the start-intent extras first, because the colour choice, labels and fingerprint
     * checks below depend on them. The background is a fixed colour for Wi-Fi. Otherwise it is the
     * stored lock colour, defaulting to the theme's colorPrimary, replaced by a colour per app
     * when auto-colour is on and AppUtils.appColors has an entry for the package. Then it wires
     * the fake cover, sounds, keypad, fingerprint, ad and optional shuffle.
     */
    public void initializeLock() {
        isRecentTask = startIntent.getBooleanExtra("isRecentApp", false);
        wifiLock = startIntent.getBooleanExtra("wifiLock", false);
        btLock = startIntent.getBooleanExtra("btLock", false);
        fromAccessibility = startIntent.getBooleanExtra("fromAccess", false);
        // The pattern button appears only once a pattern has been set.
        lockView.findViewById(R.id.btnPattern).setVisibility(Prefs.getBoolean("isPatternSet", false) ? View.VISIBLE : View.GONE);
        maxTryCount = Prefs.getInt("tryCount", 3);
        boolean autoColor = Prefs.getBoolean("autochangeColor", true);
        mainLayout = lockView.findViewById(R.id.rll_main);
        buttonFlow = lockView.findViewById(R.id.buttonFlow);
        topLayout = lockView.findViewById(R.id.clTop);

        int bg;
        // The locked package comes from the accessibility service or from the app-protection
        // engine, depending on how the lock was started.
        String lockedPackage = fromAccessibility ? ProtectionEngineAccessibility.currentPackage : AppProtectionEngine.currentPackage;
        if (wifiLock) {
            bg = -10918169;
        } else {
            bg = Prefs.getInt("lockBgColor", StorageUtils.getThemeColor(context, R.attr.colorPrimary));
            if (autoColor) {
                if (AppUtils.appColors.get(lockedPackage) != null) {
                    bg = AppUtils.appColors.get(lockedPackage);
                }
            }
        }
        backgroundColor = bg;
        mainLayout.setBackgroundColor(bg);

        // Loads the icon and label off the main thread; both appear when the task finishes.
        new AppIconLoadTask().execute();

        // Replaces the display size measured in onCreate with the stored width and height.
        screenWidth = Prefs.getInt("width", 720);
        screenHeight = Prefs.getInt("height", 1270);

        // When the fake cover is on, the stub inflates a mock "has stopped" screen over the lock.
        // The label is a fixed name for Wi-Fi, Bluetooth or Recent Task, otherwise the package
        // label, with "App" as fallback.
        if (Prefs.getBoolean("isFakeCover", false)) {
            View fakeRoot = ((ViewStub) lockView.findViewById(R.id.stub1)).inflate();
            String lockedName;
            if (wifiLock) lockedName = "Wifi";
            else if (btLock) lockedName = "Bluetooth";
            else if (isRecentTask) lockedName = "Recent Task";
            else {
                try {
                    lockedName = "" + getPackageManager().getApplicationInfo(fromAccessibility ? ProtectionEngineAccessibility.currentPackage : AppProtectionEngine.currentPackage, 0).loadLabel(getPackageManager());
                } catch (PackageManager.NameNotFoundException ignored) {
                    lockedName = "App";
                }
            }
            ((MaterialTextView) fakeRoot.findViewById(R.id.textView1)).setText(getString(R.string.unfortunately_s_has_stopped, lockedName));
            View fakeButton = fakeRoot.findViewById(R.id.button1);
            // Posted so the button has its width by the time the swipe threshold is computed.
            fakeButton.post(() -> computeSwipeThreshold(fakeButton));
            fakeButton.setOnClickListener(v -> onFakeButtonClick(v));
            fakeButton.setOnTouchListener((v, e) -> onFakeSwipe(fakeRoot, v, e));
        }

        dotsLayout = lockView.findViewById(R.id.ll_dots);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPoolApi21();
        } else {
            createSoundPoolLegacy();
        }
        soundPool.setOnLoadCompleteListener((pool, id, status) -> onSoundLoaded(pool, id, status));
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // With the music volume at 6 of a maximum 15, clicks play at 0.4.
        float currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        streamVolume = currentVol / maxVol;
        savedPassword = Prefs.getString("password", "0000");
        soundEnabled = Prefs.getBoolean("sound_flag_app", false);
        vibrateEnabled = Prefs.getBoolean("vib_flag_app", false);

        // Every digit cell shares one listener, which tells them apart by view id.
        lockView.findViewById(R.id.rl0).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rl1).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rl2).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rl3).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rl4).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rl5).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rl6).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rl7).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rl8).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rl9).setOnClickListener(digitClickListener);
        lockView.findViewById(R.id.rlDelete).setOnClickListener(deleteClickListener);
        lockView.findViewById(R.id.rlHome).setOnClickListener(v -> onHomeClick(v));
        // Each cell gets its own TouchFeedbackListener for touch feedback.
        lockView.findViewById(R.id.rl0).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rl1).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rl2).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rl3).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rl4).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rl5).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rl6).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rl7).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rl8).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rl9).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rlHome).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        lockView.findViewById(R.id.rlDelete).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        // A long press on Delete clears the whole entry.
        lockView.findViewById(R.id.rlDelete).setOnLongClickListener(v -> onDeleteLongClick(v));

        // When the shake ends, every dot is removed and input is unlocked.
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                dotsLayout.removeAllViews();
                inputLocked = false;
            }
        });
        // Dot size and side margin, converted from 12dp and 5dp to pixels.
        dotSize = StorageUtils.dpToPx(context, 12.0f);
        dotMargin = StorageUtils.dpToPx(context, 5.0f);

        lockView.findViewById(R.id.btnPattern).setOnClickListener(v -> onPatternClick(v));
        // Runs after lockView is set up, because it shows the fingerprint label inside it.
        startFingerprintAuth();
        lockView.findViewById(R.id.ivMore).setOnClickListener(v -> onMoreClick(v));
        FrameLayout adWrapper = lockView.findViewById(R.id.adParent);
        // The ad view is inflated without a parent. AdHelper calls onAdReady to adjust the layout
        // and resetAndGoHome as its second callback.
        adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.native_ad_layout, null);
        AdHelper.showNativeAd(context, adWrapper, adView, shouldShowAd -> onAdReady(shouldShowAd), () -> resetAndGoHome());
        lockView.findViewById(R.id.flOutsideTouch).setOnClickListener(v -> hidePopup(v));
        // The keypad is shuffled only when the random-keyboard setting is on.
        if (Prefs.getBoolean("useRandomKeyboard", false)) shuffleKeypad();
    }

    /**
     * Builds each dot as an image inside a sized FrameLayout. It adds the dot while fewer than 13
     * are shown. The else branch is reached when 13 dots are still present, for example a tap
     * during the shake that follows a 13-digit entry. It then locks input, clears the entry,
     * buzzes and flashes the error colour.
     */
    void addDot() {
        ImageView dotView = new ImageView(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
        params.setMargins(dotMargin, 2, dotMargin, 2);
        FrameLayout dotContainer = new FrameLayout(getApplicationContext());
        dotContainer.setLayoutParams(params);
        dotView.setBackgroundResource(R.drawable.circle_shape_lock);
        dotContainer.addView(dotView);
        if (dotsLayout.getChildCount() < 13) {
            dotsLayout.addView(dotContainer);
            // The dot animates in as it is added.
            dotView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dot_insert));
        } else {
            // Input stays locked until the shake's end listener unlocks it.
            inputLocked = true;
            enteredPin = "";
            vibrator.vibrate(200);
            dotsLayout.startAnimation(shakeAnimation);
            playErrorFlash();
        }
    }

    /**
     * Returns if the overlay is already showing. The dialog cannot be cancelled by Back or an
     * outside touch and fills the screen with a transparent window background. It uses an overlay
     * window type because a service has no activity window. FLAG_NOT_FOCUSABLE keeps the overlay
     * from taking key-input focus, while touches still reach it.
     */
    void showLockOverlay() {
        if (lockDialog != null && lockDialog.isShowing()) return;
        lockDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        lockDialog.setCanceledOnTouchOutside(false);
        lockDialog.setCancelable(false);
        lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lockDialog.setContentView(lockView);

        Window window = lockDialog.getWindow();
        if (window != null) {
            window.setType(AppUtils.isOreoOrAbove() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.ServiceDialogAnimation);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        lockDialog.show();
        lockView.setFocusable(true);
        lockView.setFocusableInTouchMode(true);
        lockView.requestFocus();
    }

    /**
     * Starting the launcher from a service needs FLAG_ACTIVITY_NEW_TASK. The lock closes 500 ms
     * later through dismissLock(false).
     */
    void goToHomeScreen() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        dismissLock(false);
    }

    /**
     * The fingerprint activity is finished on both paths. The immediate path closes the pattern
     * dialog and the lock, and calls stopSelf only when lockDialog exists. Otherwise
     * dismissDelayed runs after 500 ms. Exceptions are swallowed.
     */
    void dismissLock(boolean immediate) {
        FingerPrintAvailableActivity.finishInstance();
        try {
            if (immediate) {
                if (patternDialog != null && patternDialog.isShowing()) {
                    patternDialog.dismiss();
                }
                if (lockDialog != null) {
                    if (lockDialog.isShowing()) lockDialog.dismiss();
                    stopSelf();
                }
            } else {
                new Handler().postDelayed(() -> dismissDelayed(), 500);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Saves the photo and sends the report on an io thread. The observer's callbacks are empty, so
     * the result and any error are dropped.
     */
    @Override
    public void onIntruderPicture(File photoFile) {
        Single.create((SingleEmitter<Boolean> emitter) -> saveIntruderPicture(photoFile, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onSuccess(Boolean ok) {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so it has no binder.
        return null;
    }

    /**
     * Inflates the lock view with the themed context and shows it at once, before onStartCommand
     * wires it, so the lock covers the screen as soon as the service is created. It also adds a
     * transparent overlay view 48dp high at the bottom and then leaves it GONE. If any step
     * throws, the service stops itself.
     */
    @Override
    public void onCreate() {
        try {
            context = new ContextThemeWrapper(this, ThemeHelper.getThemeResId());
            lockView = StorageUtils.inflateLayout(context, R.layout.layout_applock_service);
            showLockOverlay();

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            iconView = new AppCompatImageView(context);
            iconView.setBackgroundColor(Color.TRANSPARENT);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = AppUtils.isOreoOrAbove() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            params.flags = AppUtils.isOreoOrAbove()
                    ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    : WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = StorageUtils.dpToPx(context, 48.0f);
            // Offsets the strip by its own height. At density 3, 48dp is 144 px, so y is -144.
            params.y = -params.height;
            params.format = PixelFormat.TRANSPARENT;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            windowManager.addView(iconView, params);
            // The portrait setting takes effect through updateViewLayout, after the view has been
            // added.
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager.updateViewLayout(iconView, params);
            iconView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);

            DisplayMetrics metrics = new DisplayMetrics();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
                // Display sizes below 100 px fall back to the stored size, defaulting to 720 by
                // 1280.
                if (screenWidth < 100 || screenHeight < 100) {
                    screenWidth = Prefs.getInt("width", 720);
                    screenHeight = Prefs.getInt("height", 1280);
                }
            } else {
                screenWidth = Prefs.getInt("width", 720);
                screenHeight = Prefs.getInt("height", 1280);
            }
        } catch (Exception ex) {
            stopSelf();
        }
        super.onCreate();
    }

    /**
     * Clears the engine's running flag, finishes the fingerprint activity, destroys the ad and
     * disposes the fingerprint subscription. It also removes the overlay view, closes the lock,
     * releases the SoundPool and unregisters the receiver. Each removal is wrapped in try, because
     * onCreate may have failed before the object was added or registered.
     */
    @Override
    public void onDestroy() {
        AppProtectionEngine.isLockServiceRunning = false;
        FingerPrintAvailableActivity.finishInstance();
        if (adView != null) adView.destroy();
        StorageUtils.disposeAll(fingerprintSubscription);
        try {
            windowManager.removeView(iconView);
        } catch (Exception ignore) {
        }
        try {
            if (lockDialog != null && lockDialog.isShowing()) lockDialog.dismiss();
        } catch (Exception ignore) {
        }
        if (soundPool != null) {
            // Pauses and stops the sound streams before release frees the pool.
            soundPool.autoPause();
            soundPool.stop(streamId);
            soundPool.release();
        }
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception ignore) {
        }

        // IntruPictureViewENgine is started only after a successful unlock, and only if the
        // settings ask for it.
        if (isUnlocked) {
            if (Prefs.shouldRestartLock()) {
                AppUtils.startServiceCompat(this, new Intent(this, IntruPictureViewENgine.class));
            }
        }
        // Asks the runtime to run a garbage collection. The runtime may ignore the request.
        System.gc();
        super.onDestroy();
    }

    /**
     * A null intent is ignored. Later starts only refresh the running flag and return, so
     * initialization and receiver registration happen exactly once per instance.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            AppProtectionEngine.isLockServiceRunning = true;
            if (serviceStarted) return super.onStartCommand(intent, flags, startId);
            serviceStarted = true;
            startIntent = intent;
            initializeLock();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(AppUtils.ACTION_DISMISS_LOCK);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // The dismiss action is sent by this app with sendBroadcast. Screen-off and
            // system-dialog broadcasts come from the system and still reach a receiver that is not
            // exported.
            ContextCompat.registerReceiver(this, screenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Returns whatever CameraService's onStartCommand returns.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Picks the icon and label off the main thread. For Wi-Fi, Bluetooth and recent tasks, fixed
     * drawables and names are used. Otherwise the package manager supplies them, and an unknown
     * package yields a null icon and an empty label.
     */
    private class AppIconLoadTask extends AsyncTask<Void, Void, Drawable> {
        @Override
        protected Drawable doInBackground(Void... voids) {
            if (wifiLock) {
                appLabel = "Wifi";
                return ContextCompat.getDrawable(context, R.drawable.wifi);
            } else if (btLock) {
                appLabel = "Bluetooth";
                return ContextCompat.getDrawable(context, R.drawable.bluetooth);
            } else if (isRecentTask) {
                appLabel = "Recent Task";
                return ContextCompat.getDrawable(context, R.drawable.recent);
            } else {
                try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(fromAccessibility ? ProtectionEngineAccessibility.currentPackage : AppProtectionEngine.currentPackage, 0);
                    appLabel = "" + appInfo.loadLabel(getPackageManager());
                    return appInfo.loadIcon(getPackageManager());
                } catch (PackageManager.NameNotFoundException ignored) {
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(Drawable icon) {
            ((AppCompatImageView) lockView.findViewById(R.id.iv_appicon)).setImageDrawable(icon);
            ((MaterialTextView) lockView.findViewById(R.id.lock_textView1)).setText(appLabel);
            // Runs on the main thread, after setting the icon and title inside lockView.
            super.onPostExecute(icon);
        }
    }
}
