/*
 * Shows a full-screen lock over a protected app, or over re-enabling Wi-Fi or Bluetooth, and
 * unlocks it through a PIN keypad, a drawn pattern or a fingerprint. Intent extras set the mode in
 * onCreate. Every keypad press goes through addDot and verifyInput, and the pattern listener calls
 * verifyInput(true) once the pattern matches. Fingerprint success goes through onAuthenticated and
 * finishWithReveal. Each unlock path removes the current package from the static lockedPackages
 * set of whichever protection engine launched the screen, then finishes. Wrong entries feed
 * onWrongAttempt, which can take a front-camera picture; onImageCapture then stores it and may
 * post it by email on an IO thread.
 */
package smart.calculator.gallerylock.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.common.base.Optional;
import com.google.common.primitives.Ints;

import okhttp3.FormBody;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import smart.calculator.gallerylock.AdHelper;
import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.adapter.ColorGridAdapter;
import smart.calculator.gallerylock.ads.AdCloseListener;
import smart.calculator.gallerylock.database.IntruderDatabase;
import smart.calculator.gallerylock.other.TouchFeedbackListener;
import smart.calculator.gallerylock.patternView.PatternListener;
import smart.calculator.gallerylock.patternView.PatternLockView;
import smart.calculator.gallerylock.patternView.PatternUtils;
import smart.calculator.gallerylock.security.camera.BaseLockActivity;
import smart.calculator.gallerylock.security.camera.CameraHelper;
import smart.calculator.gallerylock.security.fingerprint.AuthResult;
import smart.calculator.gallerylock.security.fingerprint.AuthState;
import smart.calculator.gallerylock.security.fingerprint.FingerprintHelper;
import smart.calculator.gallerylock.service.AppProtectionEngine;
import smart.calculator.gallerylock.service.ProtectionEngineAccessibility;
import androidx.appcompat.widget.PopupMenu;
import smart.calculator.gallerylock.utils.PatternStorage;
import smart.calculator.gallerylock.utils.Prefs;
import smart.calculator.gallerylock.utils.ThemeHelper;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.StorageUtils;

//Class needed to be started when each app of the locked ones is opened
public class AppProtectionActivity extends BaseLockActivity {


    /**
     * Set only when addDot finds the dot row full and cleared only when the shake animation ends,
     * so digit presses are ignored for the whole shake.
     */
    private boolean inputBlocked;
    private SoundPool soundPool;
    private int clickSoundId;
    private Vibrator vibrator;
    private float clickVolume;

    private LinearLayout dotsLayout;

    /**
     * Digits typed so far. verifyInput compares it with savedPassword after every key, and
     * clearInput, onDeleteClick and the over-length paths shorten or empty it.
     */
    private String enteredInput = "";

    //views for the lock screen
    private Dialog patternDialog;
    private PatternLockView patternLockView;
    private View patternDialogView;

    private String savedPassword, lockNameText;
    private ConstraintLayout mainLayout;
    private int screenWidth, screenHeight, touchUpX, touchDownX;
    /**
     * wifi and bt mark a radio lock rather than an app lock. fromAccess chooses whether the
     * current package and locked set come from ProtectionEngineAccessibility or from
     * AppProtectionEngine.
     */
    private boolean sound, vibration, wifi, bt, fromAccess;

    /**
     * Background colour of the lock. It is the base for flashError and restoreThemeColor, the
     * reveal colour and the value stored by applyThemeColor.
     */
    private int themeColor;

    Animation shakeAnim;
    private Window window;
    private NativeAdView adView;

    private ConstraintLayout clTop;
    private Flow buttonFlow;

    private Disposable fingerprintSubscription;


    /**
     * Hides the lock view with a shrinking circular reveal and finishes when it is done.
     */
    private void startCircularReveal(final View view, int cx, int cy, int width, int height) {

        // The status bar is cleared first so the app underneath shows through while the coloured
        // layer shrinks.
        window.setStatusBarColor(Color.TRANSPARENT);

        Animator circularReveal;

        float maxRadius = Math.max(width, height);
        // Start radius is the larger screen side and end radius is 0, so the theme layer shrinks
        // away. It is centred at the bottom middle: on a 1080x2340 screen, (540, 2340) with radius
        // 2340. The reveal always animates mainLayout, whatever view is passed in.
        circularReveal = ViewAnimationUtils.createCircularReveal(mainLayout, cx, cy, maxRadius, 0);
        circularReveal.setInterpolator(new OvershootInterpolator());
        circularReveal.setDuration(700);
        view.setVisibility(View.VISIBLE);

        circularReveal.start();
        // On a normal end the layout is hidden and, for an app lock, the package leaves the locked
        // set so the engine does not raise this lock again at once. RESULT_OK and a zero-length
        // transition follow.
        circularReveal.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                mainLayout.setVisibility(View.GONE);
                if (!wifi && !bt) {
                    if (fromAccess) {
                        ProtectionEngineAccessibility.lockedPackages.remove(ProtectionEngineAccessibility.currentPackage);
                    } else if (AppProtectionEngine.currentPackage != null) {

                        if (AppProtectionEngine.lockedPackages != null) {
                            AppProtectionEngine.lockedPackages.remove(AppProtectionEngine.currentPackage);
                        }
                    }
                }

                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

                // A cancelled reveal still unlocks: it hides the layout, removes the package and
                // finishes just like a completed one.
                mainLayout.setVisibility(View.GONE);
                if (fromAccess) {
                    ProtectionEngineAccessibility.lockedPackages.remove(ProtectionEngineAccessibility.currentPackage);
                } else if (AppProtectionEngine.currentPackage != null && AppProtectionEngine.lockedPackages != null
                        && !wifi && !bt) {
                    AppProtectionEngine.lockedPackages.remove(AppProtectionEngine.currentPackage);
                }
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    @Override
    public void onResume() {
        overridePendingTransition(0, 0);
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fingerprint is offered only when the user turned it on and FingerprintHelper reports it
        // is usable. Results arrive on the main thread and go to onFingerprintResult or
        // onFingerprintError.
        if (Prefs.getBoolean("isFinger", false) && FingerprintHelper.isAvailable(this)) {

            fingerprintSubscription = FingerprintHelper.authenticate(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> onFingerprintResult(result),
                            error -> onFingerprintError(error));

            // The fingerprint hint fades between full and 60% opacity every 400 ms and reverses
            // forever, so it pulses for as long as the screen stays visible.
            Animation anim = new AlphaAnimation(1.0f, 0.6f);
            anim.setDuration(400); //You can manage the blinking time with this parameter
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            MaterialTextView fingerView = findViewById(R.id.tvFinger);
            fingerView.setVisibility(View.VISIBLE);
            fingerView.startAnimation(anim);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disposing in onStop pairs with the subscription in onStart, so each return to the screen
        // starts a new authentication and no old one outlives it.
        StorageUtils.disposeAll(fingerprintSubscription);
    }

    public void showPatternDialog() {
        // A new dialog and pattern view are built only when none is on screen, so repeated taps on
        // the pattern button cannot stack dialogs.
        if (patternDialog == null || !patternDialog.isShowing()) {
            patternDialogView = StorageUtils.inflateLayout(this, R.layout.view_pattern);
            patternDialogView.setBackgroundColor(themeColor);
            // The continue button belongs to pattern setup; here only drawing and cancel matter.
            patternDialogView.findViewById(R.id.btContinue).setVisibility(View.GONE);

            patternDialogView.findViewById(R.id.btCancel).setOnClickListener(v -> onPatternCancel(v));

            setupPatternListener();

            patternDialog = new Dialog(this);
            patternDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            patternDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            patternDialog.setContentView(patternDialogView);
            patternDialog.getWindow().setGravity(Gravity.CENTER);

            patternDialog.show();
        }
    }

    private void setupPatternListener() {

        patternLockView = patternDialogView.findViewById(R.id.patternView);
        patternLockView.setAspectRatioEnabled(true);

        MaterialTextView tvTitle = patternDialogView.findViewById(R.id.tvTitle);

        PatternListener listener = new PatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
                // Drops any pending clearPatternTask so an old delayed clear cannot wipe a pattern
                // the user has begun drawing.
                handler.removeCallbacksAndMessages(null);
                tvTitle.setText(R.string.draw_pattern_to_unlock);
            }

            @Override
            public void onPatternChanged(List<PatternLockView.PatternDot> pattern) {
            }

            @Override
            public void onPatternDetected(List<PatternLockView.PatternDot> pattern) {

                // Patterns of fewer than 4 dots are rejected without counting as a failed attempt.
                // Only a full-length pattern that differs from the stored one reaches
                // onWrongAttempt.
                if (pattern.size() >= 4) {

                    // The drawn dots become a string in the format PatternStorage keeps, so a
                    // plain string comparison decides the match.
                    String enteredPattern =
                            PatternUtils.toPatternString(patternLockView, pattern);
                    PatternStorage storage = new PatternStorage(getApplicationContext());
                    String savedPattern = storage.getStoredPattern();

                    if (savedPattern.equals(enteredPattern)) {
                        patternDialog.dismiss();
                        // verifyInput(true) skips the PIN comparison and runs the shared unlock
                        // steps.
                        verifyInput(true);

                    } else {
                        tvTitle.setText(R.string.wrong_pattern);
                        // show the pattern as wrong
                        patternLockView.setViewMode(PatternLockView.MODE_WRONG);
                        handler.removeCallbacksAndMessages(null);
                        // The wrong pattern stays shown in the wrong mode for 2 seconds, and then
                        // clearPatternTask resets the view and the title.
                        handler.postDelayed(clearPatternTask, 2000);

                        onWrongAttempt(false);
                    }
                } else {
                    tvTitle.setText(R.string.connect_at_least_4_dots);
                    // show the pattern as wrong
                    patternLockView.setViewMode(PatternLockView.MODE_WRONG);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(clearPatternTask, 2000);
                }
            }
        };
        patternLockView.setPatternListener(listener);
    }

    /**
     * Main-thread handler shared by the pattern listener and clearPatternTask. Removing all its
     * callbacks keeps at most one clear pending.
     */
    private final Handler handler = new Handler();

    private final Runnable clearPatternTask = new Runnable() {
        @Override
        public void run() {
            // patternLockView is null until the first dialog is built, so the guard keeps an early
            // run harmless.
            if (patternLockView != null) {
                patternLockView.clearPattern();
                ((MaterialTextView) patternDialogView.findViewById(R.id.tvTitle)).setText(R.string.draw_pattern_to_unlock);
            }
        }
    };

    private void onPatternCancel(View view) {

        patternDialog.dismiss();
    }

    /**
     * Attempt number at which an intruder picture is taken, read from the "tryCount" preference
     * and defaulting to 3. It is also sent as numCounts in the intruder email.
     */
    private int maxTries;
    /**
     * Count of wrong PIN or pattern entries since this screen was created. It is never reset here;
     * the fifth one sends the user home.
     */
    private int failedAttempts;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three flags are read before any view is set up, since the theme colour, labels, icon
        // and unlock steps depend on them.
        wifi = getIntent().getBooleanExtra("wifiLock", false);
        bt = getIntent().getBooleanExtra("btLock", false);
        fromAccess = getIntent().getBooleanExtra("fromAccess", false);

        overridePendingTransition(0, 0);

        setContentView(R.layout.layout_applock_service);
        // The pattern button is shown only when a pattern has been saved.
        findViewById(R.id.btnPattern).setVisibility(Prefs.getBoolean("isPatternSet", false) ? View.VISIBLE : View.GONE);

        maxTries = Prefs.getInt("tryCount", 3);

        boolean autoColor = Prefs.getBoolean("autochangeColor", true);

        mainLayout = findViewById(R.id.rll_main);
        buttonFlow = findViewById(R.id.buttonFlow);

        clTop = findViewById(R.id.clTop);

        // Package whose lock is shown, taken from the engine selected by fromAccess. It keys the
        // per-app colour lookup below.
        String currentApp = (fromAccess ? ProtectionEngineAccessibility.currentPackage : AppProtectionEngine.currentPackage);

        //get the themeColor of the app to set as app lock dialog background or use the default one
        int savedColor = Prefs.getInt("lockBgColor",
                StorageUtils.getThemeColor(new ContextThemeWrapper(this, ThemeHelper.getThemeResId()), R.attr.colorPrimary));

        // A Wi-Fi lock always uses a fixed colour. Otherwise, with automatic colouring on, the
        // colour recorded for the app in AppUtils.appColors is used, and savedColor covers apps
        // without an entry or with automatic colouring off.
        if (wifi) {
            themeColor = 0xFF5966E7;
        } else
            themeColor = autoColor ? Optional.fromNullable(AppUtils.appColors.get(currentApp)).or
                    (savedColor) :
                    savedColor;

        mainLayout.setBackgroundColor(themeColor);

        //loading info like application name and icon
        new LoadAppInfoTask().execute();


        // Screen size is kept for finishWithReveal, which centres the reveal at the bottom middle
        // and sizes its radius from it.
        DisplayMetrics displayMetrics = new DisplayMetrics();

        Display display = getWindowManager().getDefaultDisplay();

        display.getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;

        screenHeight = displayMetrics.heightPixels;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(themeColor);
        }

        //fake "app has stopped" cover if enabled
        if (Prefs.getBoolean("isFakeCover", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(Color.BLACK);
            }
            View stubView = ((ViewStub) findViewById(R.id.stub1)).inflate();
            if (wifi) {
                lockNameText = "Wifi";
            } else if (bt) {
                lockNameText = "Bluetooth";
            } else {
                try {
                    lockNameText = ("" + getPackageManager().getApplicationInfo((fromAccess ? ProtectionEngineAccessibility.currentPackage : AppProtectionEngine.currentPackage), 0).loadLabel(getPackageManager()));
                } catch (PackageManager.NameNotFoundException e) {
                    lockNameText = "App";
                }
            }
            MaterialTextView tv = stubView.findViewById(R.id.textView1);

            tv.setText(getString(R.string.unfortunately_s_has_stopped, lockNameText));
            View fakeButton = stubView.findViewById(R.id.button1);

            // The button width is 0 before layout, so the threshold is computed in a posted task
            // that runs once the button has been measured.
            fakeButton.post(() -> computeSwipeThreshold(fakeButton));


            fakeButton.setOnClickListener(v -> onFakeButtonClick(v));

            // The touch listener decides between a swipe that removes the cover and a plain tap,
            // which falls through to the click listener.
            fakeButton.setOnTouchListener((v, e) -> onFakeTouch(stubView, v, e));


        }

        dotsLayout = findViewById(R.id.ll_dots);


        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SoundPool.Builder exists only from Lollipop, so older systems use the deprecated
            // constructor.
            createSoundPool();

        } else {
            createOldSoundPool();
        }
        // Clicks play no sound until loading finishes and sets soundReady.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onSoundLoaded(soundPool, sampleId, status));
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The click plays at the music stream's current share of its maximum, for example 6 of 15
        // gives 0.4 for both channels.
        clickVolume = actualVolume / maxVolume;

        savedPassword = Prefs.getString("password", "0000");
        sound = Prefs.getBoolean("sound_flag_app", false);



        vibration = Prefs.getBoolean("vib_flag_app", false);

        // code for handling keypad input and vibration or sound
        View.OnClickListener digitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Keys pressed while the over-length shake is running are ignored entirely, with
                // no digit, sound or dot.
                if (inputBlocked){
                    return;
                }

                int clickedId = v.getId();
                if (clickedId == R.id.rl0) {
                    enteredInput = enteredInput + "0";
                } else if (clickedId == R.id.rl1) {
                    enteredInput = enteredInput + "1";
                } else if (clickedId == R.id.rl2) {
                    enteredInput = enteredInput + "2";
                } else if (clickedId == R.id.rl3) {
                    enteredInput = enteredInput + "3";
                } else if (clickedId == R.id.rl4) {
                    enteredInput = enteredInput + "4";
                } else if (clickedId == R.id.rl5) {
                    enteredInput = enteredInput + "5";
                } else if (clickedId == R.id.rl6) {
                    enteredInput = enteredInput + "6";
                } else if (clickedId == R.id.rl7) {
                    enteredInput = enteredInput + "7";
                } else if (clickedId == R.id.rl8) {
                    enteredInput = enteredInput + "8";
                } else if (clickedId == R.id.rl9) {
                    enteredInput = enteredInput + "9";
                }

                if (soundReady && sound) {
                    soundStreamId = soundPool.play(clickSoundId, clickVolume, clickVolume, 1, 0, 1f);
                }

                // The dot is added before verification so the row shows every digit typed,
                // including the one that unlocks.
                addDot();
                verifyInput(false);

            }
        };

        findViewById(R.id.rl0).setOnClickListener(digitClickListener);

        findViewById(R.id.rl1).setOnClickListener(digitClickListener);

        findViewById(R.id.rl2).setOnClickListener(digitClickListener);

        findViewById(R.id.rl3).setOnClickListener(digitClickListener);

        findViewById(R.id.rl4).setOnClickListener(digitClickListener);

        findViewById(R.id.rl5).setOnClickListener(digitClickListener);

        findViewById(R.id.rl6).setOnClickListener(digitClickListener);

        findViewById(R.id.rl7).setOnClickListener(digitClickListener);

        findViewById(R.id.rl8).setOnClickListener(digitClickListener);

        findViewById(R.id.rl9).setOnClickListener(digitClickListener);

        findViewById(R.id.rlDelete).setOnClickListener(v -> onDeleteClick(v));
        findViewById(R.id.rlHome)
                .setOnClickListener(v -> onHomeClick(v));

        // Every key, Home and Delete included, gets its own TouchFeedbackListener instance for the
        // press effect.
        findViewById(R.id.rl0).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rl1).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rl2).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rl3).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rl4).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rl5).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rl6).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rl7).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rl8).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rl9).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rlHome).setOnTouchListener(new TouchFeedbackListener(this));
        findViewById(R.id.rlDelete).setOnTouchListener(new TouchFeedbackListener(this));
        // Returning false leaves the long press unconsumed, so the normal click also fires on
        // release; with the input just emptied, its delete changes nothing.
        findViewById(R.id.rlDelete).setOnLongClickListener(v -> clearInput(v));

        shakeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        shakeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dotsLayout.removeAllViews();
                // The shake's end is the only place that clears inputBlocked and empties the dot
                // row. Input stays blocked for the whole animation.
                inputBlocked = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        //size for dots
        dotSize = StorageUtils.dpToPx(getApplicationContext(), 10);
        dotMargin = StorageUtils.dpToPx(getApplicationContext(), 4);


        findViewById(R.id.btnPattern).setOnClickListener(v -> onPatternButtonClick(v));

        findViewById(R.id.ivMore)
                .setOnClickListener(v -> showOverflowMenu(v));

        // With the random keyboard on, the digits get a new order each time the screen is created.
        if (Prefs.getBoolean("useRandomKeyboard", false)) {
            shuffleKeypad();
        }

        // The ad view is inflated with no parent and handed to AdHelper, which places it in
        // adParent. onDestroy destroys it.
        adView = (NativeAdView) LayoutInflater.from(this).inflate(R.layout.native_ad_layout, null);

        AdHelper.showNativeAd(this, findViewById(R.id.adParent), adView,
                (shouldShow) -> onAdReady(shouldShow),
                new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        // Closing the ad leaves the lock through onBackPressed, which sends the
                        // user to the home screen.
                        onBackPressed();
                    }
                });
    }

    private int dotSize;
    private int dotMargin;

    private void showOverflowMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener((item) -> onMenuItemClick(item));
        popup.inflate(R.menu.menu_lock_service);
        popup.show();
    }

    private void onPatternButtonClick(View view) {
        showPatternDialog();
    }

    private void onAdReady(Boolean shouldShowAd) {
        // The layout changes only when AdHelper reports that an ad will be shown.
        if (shouldShowAd) {
            showAdLayout();
        }
    }

    private void showAdLayout() {
        Placeholder iconPlaceholder = findViewById(R.id.iconPlaceholder);
        Placeholder titlePlaceholder = findViewById(R.id.titlePlaceholder);

        MaterialTextView titleView = findViewById(R.id.lock_textView1);

        Transition transition = new AutoTransition();
        transition.setDuration(300);
        transition.setInterpolator(new OvershootInterpolator());
        // beginDelayedTransition must run before the constraint and placeholder changes below, so
        // that they animate over 300 ms rather than jump.
        TransitionManager.beginDelayedTransition(clTop, transition);
        MaterialCardView adCard = findViewById(R.id.adParent);
        ConstraintLayout.LayoutParams adParams = (ConstraintLayout.LayoutParams) adCard.getLayoutParams();
        // re-anchor the ad card's constraints
        adParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        adParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        adParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        adCard.setLayoutParams(adParams);

        // The placeholders take over the icon and title views, moving them into the top area
        // reserved for them when the ad is shown.
        iconPlaceholder.setContentId(R.id.iv_appicon);
        titlePlaceholder.setContentId(R.id.lock_textView1);
        titleView.setTextSize(16f);
    }

    private void computeSwipeThreshold(View view) {
        // Integer arithmetic: a 400 px wide button gives (400*45)/100 = 180 px.
        swipeThreshold = (view.getWidth() * 45) / 100;// 45 % of the width of the button
    }

    /**
     * Minimum rightward finger travel in pixels to dismiss the fake cover. It stays 0 until
     * computeSwipeThreshold runs, and onFakeTouch replaces any value under 50 with 200.
     */
    private int swipeThreshold;

    /**
     * Update listener for flashError. Each animation frame sets both the layout background and,
     * when allowed, the status bar to the interpolated colour.
     */
    private void tintBackground(ValueAnimator animation) {
        mainLayout.setBackgroundColor((int) animation.getAnimatedValue());

        if (window != null) {
            if (AppUtils.canColorStatusBar()) {
                window.setStatusBarColor((int) animation.getAnimatedValue());
            }
        }
    }

    public void onWrongAttempt(boolean skipMail) {
        // Stored for sendIntruderEmail, which sends nothing while it is true. Every call in this
        // class passes false.
        skipIntruderMail = skipMail;
        failedAttempts = failedAttempts+1;
        // The fifth failure ends the session with a toast and a trip to the home screen, whatever
        // maxTries says.
        if (failedAttempts >= 5) {
            StorageUtils.showLongToastRes(this, R.string.maximum_try_over);
            onBackPressed();
            return;
        }
        // The picture is taken only at the attempt that equals maxTries, not at each later one.
        if (failedAttempts == maxTries) {
            if (Prefs.getBoolean("isSelfie", false)) {
                try {

                    // Pictures go to files/lockerVault/selfieVault under the app's private
                    // storage, named by time in the yyyy-MM-dd_HH-mm-ss pattern with a .jpg
                    // suffix.
                    String folderPath = getFilesDir() + "/lockerVault" + "/selfieVault";
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
                    String fileName = timestamp + ".jpg";
                    File imgFile = new File(folderPath, fileName);

                    CameraHelper.Builder cameraBuilder = new CameraHelper().getBuilder(this);
                    cameraBuilder.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    cameraBuilder.setCameraResolution(7895);
                    cameraBuilder.setImageFormat(849);
                    cameraBuilder.setImageFile(imgFile);
                    cameraBuilder.setImageRotation(270);
                    CameraHelper cameraHelper = cameraBuilder.build();

                    // Without camera permission no picture is taken and the attempt is simply
                    // counted.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (startCamera(cameraHelper)) {

                        // The picture is taken 1 second after the camera starts. The result comes
                        // back through onImageCapture or onCameraError.
                        new Handler().postDelayed(this::takePicture, 1000);
                    }


                } catch (Exception exception) {

                }
            }
        }
    }


    private void onDeleteClick(View v) {
        // The regex removes only the final character; on an empty string it matches nothing and
        // leaves it empty.
        enteredInput = enteredInput.replaceFirst(".$", "");
        removeLastDot();


    }

    private void onHomeClick(View v) {

        onBackPressed();
    }

    private boolean clearInput(View v) {
        enteredInput = "";
        dotsLayout.removeAllViews();

        return false;
    }

    private void onForgotClick(View v) {

        // Recovery is offered only if a registration email longer than 3 characters is saved;
        // otherwise a toast explains that none was stored.
        if (Prefs.getString("regEmail", "").length() > 3) {
            onBackPressed();

            startActivity(new Intent(this, PasswordRecoveryActivity.class));
        } else
            StorageUtils.showShortToastRes(getApplicationContext(), R.string.sorry_you_did_not_save_any_email);
    }

    private boolean onMenuItemClick(MenuItem item) {
        // Any menu item other than the theme item opens the forgot-password flow.
        if (item.getItemId() == R.id.action_change_theme) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View dialogView = StorageUtils.inflateLayout(this, R.layout.grid_dialog_color);
            TextView titleView = dialogView.findViewById(R.id.textView1);
            titleView.setText(R.string.theme_color);

            GridView grid = dialogView.findViewById(R.id.gvColorList);

            // This list and darkColors are parallel: one position picks from both, so they
            // must keep the same length and order.
            int[] colors = {0xFF009688, 0xFFF44336, 0xFF9C27B0, 0xFF673AB7, 0xFF2196F3,
                    0xFF00BCD4, 0xFF4CAF50, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFFFFC107,
                    0xFF3F51B5, 0xFFE91E63, 0xFFFF9800, 0xFFFFEB3B};

            // The adapter receives the current themeColor, presumably so it can mark the selected
            // colour.
            grid.setAdapter(new ColorGridAdapter(this, colors, themeColor));

            int[] darkColors = {0xFF00796B, 0xFFD32F22, 0xFF7B1FA2, 0xFF512DA8, 0xFF1976D2,
                    0xFF0097A7, 0xFF388E3C, 0xFFE64A19, 0xFF5D4037, 0xFF616161, 0xFF455A64, 0xFFFFA000,
                    0xFF303F9F, 0xFFC2185B, 0xFFF57C00, 0xFFFBC02D};


            // The tapped grid position indexes both colour arrays in applyThemeColor.
            grid.setOnItemClickListener((parent, view, position, id) -> applyThemeColor(dialog, colors, darkColors, parent, view, position, id));


            dialog.setContentView(dialogView);
            dialog.show();
        } else {
            onForgotClick(null);
        }
        return false;
    }

    private void applyThemeColor(Dialog dialog, int[] colors, int[] darkColors, AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();

        // The fade starts from the stored colour, falling back to themeColor when none is stored,
        // so the animation may begin from a colour other than the one shown.
        int oldColor =
                Prefs.getInt("lockBgColor", themeColor);

        themeColor = colors[position];
        int darkColor = darkColors[position];

        // lockBgColorDark stores the colour at the same position in darkColors.
        Prefs.putInt("lockBgColor", themeColor);
        Prefs.putInt("lockBgColorDark", darkColor);

        // ObjectAnimator calls setBackgroundColor on mainLayout, and ArgbEvaluator blends each
        // channel over 2 seconds.
        ObjectAnimator colorFade = ObjectAnimator.ofObject(mainLayout, "backgroundColor", new ArgbEvaluator(),
                oldColor, themeColor);
        colorFade.setDuration(2000);
        colorFade.start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // finally change the color
            window.setStatusBarColor(themeColor);
        }

    }

    private void onFakeButtonClick(View view) {
        // The first tap only shows a toast explaining the swipe and clears the flag. Later taps
        // leave the lock through onBackPressed.
        if (Prefs.getBoolean("isFirstFake", true)) {
            StorageUtils.showLongToastRes(getApplicationContext(), R.string.swipe_from_left_to_right_on_button);
            Prefs.putBoolean("isFirstFake", false);
        } else
            onBackPressed();
    }

    private boolean onFakeTouch(View coverView, View button, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                // A threshold under 50 px usually means computeSwipeThreshold has not run yet, so
                // a fixed 200 px is used instead.
                if (swipeThreshold < 50)
                    swipeThreshold = 200;
                break;
            case MotionEvent.ACTION_UP:
                touchUpX = (int) event.getX();
                // Only the horizontal change between down and up counts. With a 180 px threshold,
                // pressing at x=20 and lifting at x=210 moves 190 px and removes the cover.
                if (touchUpX - touchDownX >= swipeThreshold) {
                    coverView.setVisibility(View.GONE);
                    // The status bar turns from the cover's black back to the lock colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // finally change the color
                        window.setStatusBarColor(themeColor);
                    }
                    return true;
                }
                //a partial swipe is consumed so it doesn't count as a click
                else if (touchUpX - touchDownX >= 50) {
                    return true;
                }

                break;


        }

        // Returning false for down and for short moves lets the button see the gesture as a click,
        // so onFakeButtonClick runs.
        return false;
    }

    /**
     * Update listener for restoreThemeColor. It sets the same views as tintBackground, frame by
     * frame.
     */
    private void tintBackgroundAndStatus(ValueAnimator animation) {
        mainLayout.setBackgroundColor((int) animation.getAnimatedValue());
        if (window != null) {
            if (AppUtils.canColorStatusBar()) {
                window.setStatusBarColor((int) animation.getAnimatedValue());
            }
        }
    }

    private void restoreThemeColor() {
        //colorFade restores the original app color
        try {
            // Fades from the error colour back to the current themeColor over 500 ms.
            ValueAnimator restoreFade = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(R.color.error), themeColor);
            restoreFade.setDuration(500);
            restoreFade.addUpdateListener(this::tintBackgroundAndStatus);
            restoreFade.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Together with restoreThemeColor, this gives a 500 ms fade to the error colour, a hold until
     * 1.5 s, and a 500 ms fade back, about 2 s in all.
     */
    private void flashError() {
        ValueAnimator errorFade = ValueAnimator.ofObject(new ArgbEvaluator(),
                themeColor, getResources().getColor(R.color.error));
        errorFade.setDuration(500);
        errorFade.addUpdateListener(this::tintBackground);
        errorFade.start();
        new Handler().postDelayed(() -> restoreThemeColor(), 1500);
    }

    private void onFingerprintError(Throwable error) {
        // Any error from the fingerprint stream is shown the same way as a failed scan.
        flashError();
    }

    private void onFingerprintResult(AuthResult authResult) {

        AuthState authState = authResult.getState();
        // Only AUTHENTICATED and FAILED are acted on; any other state leaves the screen as it is.
        if (authState == AuthState.AUTHENTICATED) {
            onAuthenticated();
        } else if (authState == AuthState.FAILED) {
            flashError();
        }
    }

    private void onAuthenticated() {
        try {
            // A successful radio unlock clears the disabled flag and turns the radio back on. If
            // that throws, a toast names the radio and the unlock still goes on.
            if (wifi) {
                Prefs.putBoolean("wifiDisabled", false);
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
            } else if (bt) {
                Prefs.putBoolean("btDisabled", false);
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        } catch (Exception ignored) {
            StorageUtils.showShortToast(getApplicationContext(), String.format(getString(R.string.not_abel_to_start_s), (wifi) ? "WiFi" : "Bluetooth"));
        }

        // Posting to mainLayout runs the reveal after the current main-thread work, once the
        // layout is attached.
        mainLayout.post(this::finishWithReveal);
    }

    private void finishWithReveal() {
        try {
            // Centre at the bottom middle of the screen: 540, 2340 on a 1080x2340 display.
            int cx = this.screenWidth / 2;
            int cy = this.screenHeight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startCircularReveal(mainLayout, cx, cy, screenWidth, screenHeight);
            }
        } catch (Exception e) {

            if (!wifi && !bt) {


                if (fromAccess) {
                    ProtectionEngineAccessibility.lockedPackages.remove(ProtectionEngineAccessibility.currentPackage);
                } else {
                    if (AppProtectionEngine.currentPackage != null) {

                        if (AppProtectionEngine.lockedPackages != null) {

                            AppProtectionEngine.lockedPackages.remove(AppProtectionEngine.currentPackage);
                        }
                    }
                }
            }

            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, R.anim.lock_fade_out);
        }
    }

    /**
     * The dot is wrapped in a FrameLayout carrying the size and margins, 10 dp square with 4 dp
     * horizontal and 2 px vertical margins, and the inner view runs the insert animation.
     */
    void addDot() {

        //creating a new View
        AppCompatImageView dotView = new AppCompatImageView(getApplicationContext());
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        dotParams.setMargins(dotMargin, 2, dotMargin, 2);
        FrameLayout dotContainer = new FrameLayout(getApplicationContext());

        dotContainer.setLayoutParams(dotParams);

        dotView.setBackgroundResource(R.drawable.circle_shape_lock);

        dotContainer.addView(dotView);

        // Thirteen dots is the most the row holds. On the next press the entry is cleared, the row
        // shakes and flashes the error colour, and inputBlocked blocks the keypad until the shake
        // ends.
        if (dotsLayout.getChildCount() < 13) {
            dotsLayout.addView(dotContainer);
            dotView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dot_insert));
        } else {
            // Clearing the input here means the next digit after the shake starts a new entry.
            inputBlocked = true;
            enteredInput = "";
            vibrator.vibrate(200);
            dotsLayout.startAnimation(shakeAnim);
            flashError();


        }

    }

    void removeLastDot() {
        // Removes the row's last child, so one dot goes for each delete press.
        View lastView = dotsLayout.getChildAt(dotsLayout.getChildCount() - 1);

        dotsLayout.removeView(lastView);
    }

    /**
     * Read by sendIntruderEmail and written by onWrongAttempt.
     */
    boolean skipIntruderMail;

    private void verifyInput(boolean patternMatched) {
        if (vibration)
            vibrator.vibrate(20);
        // On the 13th digit addDot has just added the 13th dot and this branch clears the input.
        // The dots stay until the shake ends, and the entry counts as one wrong attempt.
        if (enteredInput.length() > 12) {

            enteredInput = "";

            dotsLayout.startAnimation(shakeAnim);
            vibrator.vibrate(300);
            onWrongAttempt(false);
            return;
        }
        // The PIN is checked after every key press, with no confirm key. The screen unlocks as
        // soon as the typed digits equal the saved password, which defaults to "0000". patternMatched is
        // true only after a correct pattern, and then the PIN is not compared.
        if (enteredInput.equals(savedPassword) || patternMatched) {
            try {
                if (wifi) {
                    Prefs.putBoolean("wifiDisabled", false);
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiManager.setWifiEnabled(true);
                } else if (bt) {
                    Prefs.putBoolean("btDisabled", false);
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
            } catch (Exception ignored) {
                StorageUtils.showShortToast(getApplicationContext(), getString(R.string.not_abel_to_start_s, (wifi) ? "WiFi" : "Bluetooth"));
            }
            // Only app locks touch the engines' locked sets. Radio locks were handled just above.
            if (!wifi && !bt) {

                if (fromAccess) {
                    ProtectionEngineAccessibility.lockedPackages.remove(ProtectionEngineAccessibility.currentPackage);
                } else {

                    if (AppProtectionEngine.currentPackage == null)
                        return;
                    if (AppProtectionEngine.lockedPackages == null)
                        return;
                    AppProtectionEngine.lockedPackages.remove(AppProtectionEngine.currentPackage);
                }
            }
            // Unlocking by PIN or pattern ends with a fade-out transition, not the circular reveal
            // used after a fingerprint.
            finish();
            overridePendingTransition(0, R.anim.lock_fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Home is started before the default back handling finishes this screen, so leaving the
        // lock never reveals the protected app behind it.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);

        super.onBackPressed();
    }

    private int soundStreamId;

    @Override
    protected void onDestroy() {
        // soundStreamId is the stream of the last click played, 0 if none was played.
        if (adView != null) adView.destroy();
        if (soundPool != null) {
            // Pause the currently playing sounds
            soundPool.autoPause();

            // Stop the playback of the last played sound
            soundPool.stop(soundStreamId);

            // Release the SoundPool objects
            soundPool.release();

        }
        super.onDestroy();
    }

    @Override
    public void onCameraError(int errorCode) {

    }

    @Override
    public void onImageCapture(File takenImageFile) {
        // Storing the intruder record and sending the email run on an IO thread. Success and
        // failure are both ignored.
        Single.create((SingleEmitter<Boolean> emitter) -> saveIntruderSnapshot(takenImageFile, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean value) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool() {

        // The game usage and sonification content type describe short interface sounds to the
        // system. At most 6 clicks can overlap.
        AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        soundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(6).build();

    }

    protected void createOldSoundPool() {

        // Older API: up to 10 streams on the music stream, with quality value 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

    }

    /**
     * Set by onSoundLoaded and checked in the digit listener before playing.
     */
    private boolean soundReady;

    private void onSoundLoaded(SoundPool soundPool, int sampleId, int status) {

        // Any load completion enables clicks, whatever its status, and only the click sample is
        // loaded in this class.
        soundReady = true;

    }

    private void saveIntruderSnapshot(File takenImageFile, SingleEmitter<Boolean> emitter) {
        try {
            IntruderDatabase intruderDatabase = new IntruderDatabase(this);

            // Label saved with the intruder record: the radio name, or the locked app's label, or
            // a fixed text if that package cannot be found.
            String lockType;
            if (wifi) {
                lockType = "Wifi";
            } else if (bt) {
                lockType = "Bluetooth";
            } else {
                try {
                    lockType = getPackageManager()
                            .getApplicationInfo(
                                    fromAccess ? ProtectionEngineAccessibility.currentPackage
                                            : AppProtectionEngine.currentPackage,
                                    0)
                            .loadLabel(getPackageManager())
                            + "";
                } catch (PackageManager.NameNotFoundException e) {
                    lockType = "App lock";
                }
            }

            // Actually log the intruder
            intruderDatabase.addIntruder(
                    takenImageFile.getPath(),
                    takenImageFile.getName(),
                    lockType);

            // Post-intruder actions
            Prefs.putBoolean("isNew", true);

            // A dedicated intruder address longer than 1 character wins; otherwise the
            // registration email is used; with neither, no mail is sent.
            if (Prefs.getBoolean("mailIntru", true)) {
                if (Prefs.getString("mailIdIntru", "").length() > 1) {
                    sendIntruderEmail(Prefs.getString("mailIdIntru", ""), takenImageFile.getPath());
                } else if (Prefs.getString("regEmail", "").length() > 1) {
                    sendIntruderEmail(Prefs.getString("regEmail", ""), takenImageFile.getPath());
                }
            }
            // The emitter is checked before each signal because the subscriber may already be
            // gone.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(true);
            }
        } catch (Exception e) {

            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }

    }

    /**
     * Runs on the calling thread and blocks on the network, which is why saveIntruderSnapshot
     * calls it from the IO scheduler. Any failure is swallowed, so a failed send leaves the saved
     * record in place.
     */
    private void sendIntruderEmail(final String email, String filePath) {
        if (skipIntruderMail)
            return;
        try {

            String mailUrl = AppUtils.getMailApiUrl();

            // Connect, read and write each allow up to 5 minutes, so a slow upload can hold the IO
            // thread that long.
            final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES).readTimeout(5,
                    TimeUnit.MINUTES).writeTimeout(5, TimeUnit.MINUTES).build();
            Request request;

            // Both date strings use one instant, so they agree. HH is the 24-hour field, as
            // in the saved selfie's name.
            Date now = new Date(System.currentTimeMillis());

            // Bundle parameters and attachment
            FormBody requestBody = new FormBody.Builder()
                    .add("image", AppUtils.encodeImageFile(filePath))
                    .add("name", lockNameText)
                    .add("email", email)
                    .add("date",
                            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
                                    Locale.getDefault())
                                    .format(now))
                    .add("fileName",
                            (new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
                                    Locale.getDefault())
                                    .format(now)) + ".jpg")
                    .add("numCounts", maxTries + "")
                    .build();

            // Create the request
            request = new Request.Builder().url(mailUrl).post(requestBody)
                    .header("Connection", "close").build();

            // Execute the call
            client.newCall(request).execute().close();


        } catch (Exception ignored) {
        }

    }


    /**
     * After the shuffle, Home is swapped into index 9 and Delete into index 11, so only the ten
     * digits change places and those two keys keep their usual slots in the Flow order.
     */
    private void shuffleKeypad() {
        Collections.shuffle(keypadIds);
        Collections.swap(keypadIds, keypadIds.indexOf(R.id.rlHome), 9);
        Collections.swap(keypadIds, keypadIds.indexOf(R.id.rlDelete), 11);
        // setReferencedIds makes the Flow lay out the keys in this new order.
        buttonFlow.setReferencedIds(Ints.toArray(keypadIds));
    }

    /**
     * Flow order of the twelve keys. Arrays.asList gives a fixed-size list, which still allows the
     * in-place shuffle and swaps used by shuffleKeypad.
     */
    private final List<Integer> keypadIds = Arrays.asList(R.id.rl1, R.id.rl2,
            R.id.rl3,
            R.id.rl4,
            R.id.rl5,
            R.id.rl6, R.id.rl7, R.id.rl8, R.id.rl9, R.id.rlHome, R.id.rl0, R.id.rlDelete);

    /**
     * Loads the icon off the main thread. The label is set through runOnUiThread during the
     * background work, and the icon is applied in onPostExecute.
     */
    private class LoadAppInfoTask extends AsyncTask<Void, Void, Drawable> {
        @Override
        protected Drawable doInBackground(Void... params) {
            // Radio locks use built-in drawables and need no package lookup.
            if (wifi) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.wifi);
            } else if (bt) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.bluetooth);

            } else {
                try {
                    ApplicationInfo info = getPackageManager().getApplicationInfo((fromAccess ? ProtectionEngineAccessibility.currentPackage : AppProtectionEngine.currentPackage), 0);

                    // Views may be touched only on the main thread, so the label is posted there
                    // from the background work.
                    runOnUiThread(() -> {
                        if (wifi) {
                            lockNameText = "Wifi";
                        } else if (bt) {
                            lockNameText = "Bluetooth";

                        } else {
                            lockNameText = "" + info.loadLabel(getPackageManager());
                        }
                        ((MaterialTextView) findViewById(R.id.lock_textView1)).setText(lockNameText);
                    });
                    return info.loadIcon(getPackageManager());


                } catch (PackageManager.NameNotFoundException e) {
                    // With no icon, onPostExecute leaves the icon view as it is.
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (drawable != null) {
                findViewById(R.id.iv_appicon).setBackgroundDrawable(drawable);
            }

            // For radio locks the background step sets no label, so it is set here.
            if (wifi) {
                ((TextView) findViewById(R.id.lock_textView1)).setText("Wifi");
            } else if (bt) {
                ((TextView) findViewById(R.id.lock_textView1)).setText("Bluetooth");
            }
            super.onPostExecute(drawable);

        }
    }


}
