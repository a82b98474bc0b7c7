/*
 * Runs a calculator screen whose typed digits also serve as the PIN for opening the main screen.
 * Each key press in onClick updates currentInput, refreshes the displays, runs a live preview
 * through evaluateExpression, and passes the input to checkPassword. On a match with the stored
 * PIN, or with the decoy PIN when the decoy locker is on, control goes through openMainWithDelay
 * to openMainActivity. With no stored PIN of at least four characters, the equals key runs a
 * set-and-confirm flow prompted by showPasswordDialog. Fingerprint authentication, started in
 * onStart and disposed in onStop, is a second path to the same navigation.
 */
package smart.calculator.gallerylock;

import com.google.common.base.Splitter;
import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import com.google.android.gms.tasks.Task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import net.objecthunter.exp4j.ExpressionBuilder;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ads.AttrIds;
import app.ads.BannerAds;
import app.ads.LayoutIds;
import app.ads.RawIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

import smart.calculator.gallerylock.activity.BaseSecureActivity;
import smart.calculator.gallerylock.activity.LoadingActivity;
import smart.calculator.gallerylock.activity.MainActivity;
import smart.calculator.gallerylock.activity.PasswordRecoveryActivity;
import smart.calculator.gallerylock.libs.views.AutoResizeTextView;
import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;
import smart.calculator.gallerylock.utils.ThemeHelper;

import startup.StartupState;
import smart.calculator.gallerylock.security.fingerprint.AuthResult;
import smart.calculator.gallerylock.security.fingerprint.FingerprintHelper;

import transition.TransitionDelay;
import transition.TransitionGate;

/**
 * Calculator activity that also serves as the app's security gate.
 * <p>
 * Serves dual purposes:
 * <ul>
 *   <li><b>Calculator</b> — arithmetic evaluation of the typed expression (with <code>√</code> as square root)</li>
 *   <li><b>Security Gate</b> — intercepts access via password, fingerprint, and decoy password</li>
 * </ul>
 *
 * <h3>Security Flow</h3>
 * <ol>
 *   <li>First launch: prompts to set a new PIN</li>
 *   <li>Returning user: validates the PIN on the equals key, or on every key with instant unlock</li>
 *   <li>Fingerprint: alternative unlock path (if enabled)</li>
 *   <li>Decoy password: opens the main screen in decoy mode (if the decoy locker is enabled)</li>
 * </ol>
 */
public class CalculatorActivity extends BaseSecureActivity implements View.OnClickListener {

	/**
	 * Maps each digit key's view ID to the text it appends. onCreate uses the key set to attach
	 * listeners, and onClick uses it to recognise input keys. The dot key is included, so after
	 * its own checks it takes the same append path.
	 */
	private final ImmutableMap digitKeys = new ImmutableMap.Builder()
		.put(ViewIds.keyDot, ".")
		.put(ViewIds.keyDoubleZero, "00")
		.put(ViewIds.keyZero, "0")
		.put(ViewIds.keyOne, "1")
		.put(ViewIds.keyTwo, "2")
		.put(ViewIds.keyThree, "3")
		.put(ViewIds.keyFour, "4")
		.put(ViewIds.keyFive, "5")
		.put(ViewIds.keySix, "6")
		.put(ViewIds.keySeven, "7")
		.put(ViewIds.keyEight, "8")
		.put(ViewIds.keyNine, "9")
		.build();

	/**
	 * Maps operator key IDs to their symbols. The symbol values are also used to spot a trailing
	 * operator in typed text, which is why evaluateExpression must rewrite x and √ before parsing.
	 */
	private final ImmutableMap operatorKeys = new ImmutableMap.Builder()
		.put(ViewIds.keyPlus, "+")
		.put(ViewIds.keyMinus, "-")
		.put(ViewIds.keyDivide, "/")
		.put(ViewIds.keyMultiply, "x")
		.put(ViewIds.keySqrt, "√")
		.build();

	private AppCompatTextView  messageView;
	private WindowInsetsControllerCompat        insetsController;

	/**
	 * Set after an equals evaluation so the next digit starts a fresh input instead of appending
	 * to the result. An operator press clears it, so a result can be continued, as in "5" then
	 * "+2".
	 */
	private final AtomicBoolean justEvaluated = new AtomicBoolean();
	private Disposable  fingerprintSubscription;
	/**
	 * currentInput is the raw typed text shared by the displays, the evaluator and the PIN check.
	 * fakePassword falls back to "4321" when no decoy PIN is stored.
	 */
	private String       currentInput = "", password, fakePassword;
	private AutoResizeTextView mainDisplay, resultDisplay;
	/**
	 * noPasswordSet is fixed in onCreate. While it is true, evaluation is skipped and the equals
	 * key drives PIN setup instead of calculation.
	 */
	private boolean       instaUnlockEnabled, decoyLocker, noPasswordSet, canBackPress;

	/**
	 * With onEquals false it writes a preview into resultDisplay. With onEquals true it writes the
	 * result into mainDisplay and makes it the new input. Any parse or evaluation exception is
	 * caught: on equals it shows the error text, otherwise it blanks the preview.
	 */
	private void evaluateExpression(boolean onEquals) {
		try {
			// No calculation while a PIN is being set, so the typed digits are never replaced by a
			// result.
			if (noPasswordSet) return;
			// A trailing operator is dropped before the final evaluation, so "12+" evaluates as
			// "12".
			if (onEquals && !currentInput.isEmpty())
				if (operatorKeys.containsValue(currentInput.substring(currentInput.length() - 1)))
					currentInput = currentInput.replaceAll(".$", "");
			// The parser knows * and sqrt but not the display symbols, so "9x2" becomes "9*2".
			String result = currentInput
				.replaceAll("x", "*")
				.replaceAll("÷", "/")
				.replaceAll("√", "sqrt");

			var exp = new ExpressionBuilder(result).build();
			if (exp.validate().isValid()) {
				// BigDecimal removes the ".0" a double would print, so 3.0 shows as "3", and 1e20
				// shows as plain digits instead of exponent form.
				result = BigDecimal.valueOf(exp.evaluate())
					.stripTrailingZeros().toPlainString();
				(onEquals ? mainDisplay : resultDisplay).setText(onEquals || !TextUtils
					.isDigitsOnly(currentInput) ? result : "");
				if (onEquals) showInput(result);
			} else if (onEquals) resultDisplay.setText(StringIds.expressionError);
			else resultDisplay.setText("");

			if (onEquals) justEvaluated.set(true);
		} catch (Exception e) {
			if (onEquals) resultDisplay.setText(StringIds.expressionError);
			else resultDisplay.setText("");
		}
	}

	/**
	 * Used as the splitting predicate in the dot check; a null character counts as no operator.
	 */
	private boolean isOperator(Character c) {
		return c != null && operatorKeys.containsValue(c.toString());
	}

	private static void loadRemoteConfig(Task task) {
		// Only a successful fetch-and-activate updates the shared jumpCount; on failure the
		// previous value stays.
		if (task.isSuccessful()) MyApplication.jumpCount = FirebaseRemoteConfig.getInstance().getLong("jumpCount");
	}

	/**
	 * Pads the root by the status bar height because edge-to-edge drawing places content under it.
	 * Returning CONSUMED stops the insets from reaching child views.
	 */
	private static WindowInsetsCompat applyTopInset(ConstraintLayout layout, View view, WindowInsetsCompat insets) {
		layout.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0);
		return WindowInsetsCompat.CONSUMED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean isFromLock = getIntent().getBooleanExtra("isFromLock", false);
		// A fresh start that did not come from the lock screen, and that happens before startup
		// has loaded, also launches the loading screen. Recreation from saved state or a
		// lock-screen launch skips it.
		if (savedInstanceState == null && !isFromLock && !StartupState.loaded.get()) {
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}

		// The status bar is tinted with the theme's primary colour, or black if none resolves. The
		// navigation bar is hidden and only shows transiently on a swipe.
		androidx.activity.EdgeToEdge.enable(this,
			androidx.activity.SystemBarStyle.dark(com.google.android.material.color.MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary, Color.BLACK)),
			androidx.activity.SystemBarStyle.auto(0, 0));
		insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		insetsController.hide(WindowInsetsCompat.Type.navigationBars());

		super.onCreate(savedInstanceState);

		// The listener is scoped to this activity, so it is dropped if the activity stops before
		// the fetch completes.
		FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(this, CalculatorActivity::loadRemoteConfig);
		setContentView(LayoutIds.activityCalculator);
		ConstraintLayout root = findViewById(ViewIds.rootLayout);
		ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> applyTopInset(root, view, insets));

		decoyLocker = PrefsHelper.getBoolean("decoy_locker", false);
		// When false, back goes to the home screen, and recovery launches use clear-top.
		canBackPress = getIntent().getBooleanExtra("canBackPress", true);

		PrefsHelper.putInt("width", StorageUtils.getScreenWidth(this));
		PrefsHelper.putInt("height", StorageUtils.getScreenHeight(this));

		messageView = findViewById(ViewIds.messageText);
		findViewById(ViewIds.themeButton).setOnClickListener(this);
		password = PrefsHelper.getString("password", null);
		fakePassword = PrefsHelper.getString("fakePass", "4321");
		// A stored PIN shorter than four characters counts as no PIN, matching the four-character
		// minimum enforced during setup.
		noPasswordSet = password == null || password.length() < 4;
		instaUnlockEnabled = PrefsHelper.getBoolean("instaUnlockEnabled", false);
		if (noPasswordSet) showPasswordDialog(false);
		resultDisplay = findViewById(ViewIds.resultText);
		mainDisplay = findViewById(ViewIds.inputText);
		// The dimmed "0" is a placeholder; onClick restores it whenever the input becomes empty.
		mainDisplay.setAlpha(0.4f);
		mainDisplay.setText("0");

		// The map keys are Integer view IDs, so the cast is needed for findViewById.
		for (Object key : digitKeys.keySet())
			findViewById((Integer) key).setOnClickListener(this);

		for (Object key : operatorKeys.keySet())
			findViewById((Integer) key).setOnClickListener(this);

		findViewById(ViewIds.keyClear).setOnClickListener(this);
		findViewById(ViewIds.keyBackspace).setOnClickListener(this);
		findViewById(ViewIds.keyEquals).setOnClickListener(this);
		// If the recovery screen is flagged active, it is brought forward again over the
		// calculator.
		if (PasswordRecoveryActivity.isActive) {
			Intent intent = new Intent(this, PasswordRecoveryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// setFlags replaces the reorder flag, so without back navigation this launch uses
			// clear-top alone.
			if (!canBackPress) intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		FrameLayout bannerLayout = findViewById(ViewIds.bannerContainer);
		// No banner during PIN setup; otherwise it loads with a remote-config flag.
		if (noPasswordSet) bannerLayout.setVisibility(View.GONE);
		else BannerAds.loadBanner(this, this, bannerLayout, FirebaseRemoteConfig.getInstance().getBoolean("zoomBanClc"));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fingerprint runs only when a PIN exists, the preference is on and the hardware is
		// available. Authentication runs on the io scheduler and the result arrives on the main
		// thread.
		if (!noPasswordSet && PrefsHelper.getBoolean("isFinger", false) && FingerprintHelper.isAvailable(this)) {
			fingerprintSubscription = FingerprintHelper.authenticate(this)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::handleFingerprintResult, CalculatorActivity::onFingerprintError);

			// The hint toast appears only on the first fingerprint start, because the flag is
			// cleared right after.
			if (PrefsHelper.getBoolean("isFirstTimeFinger", true)) {
				StorageUtils.showShortToastRes(this, StringIds.fingerprintHint);
				PrefsHelper.putBoolean("isFirstTimeFinger", false);
			}
		}
	}

	@Override
	public void onStop() {
		// Stops the pending scan while the screen is not visible; onStart starts a new one.
		StorageUtils.disposeAll(fingerprintSubscription);
		super.onStop();
	}

	private void handleFingerprintResult(AuthResult result) {
		// A failed scan does nothing, and the keypad PIN still works.
		if (result.isSuccess()) openMainWithDelay(false);
	}

	private static void onFingerprintError(Throwable t) {}

	private void openMainActivity(boolean isDecoy) {
		Intent intent = new Intent(this, MainActivity.class);
		// Clear-top is used only when switching between real and decoy mode relative to the shared
		// flag, so an existing main screen of the other mode is dropped. The flag is updated after
		// launch, and finish removes the calculator from the back stack.
		if (StorageUtils.isFakeVault != isDecoy)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		StorageUtils.isFakeVault = isDecoy;
		finish();
	}

	private void authenticateThen(Runnable action) {
		TransitionGate.runThrough(this, action);
	}

	private static void dismissPrimaryDialog(AlertDialog dialog, View view) {
		dialog.dismiss();
	}

	private static void dismissSecondaryDialog(AlertDialog dialog, View view) {
		dialog.dismiss();
	}

	private void openMainWithDelay(boolean isDecoy) {
		Runnable navigate = () -> openMainActivity(isDecoy);
		// With the transition gate enabled, navigation waits 1500 ms and then runs through the
		// gate; otherwise it opens at once.
		if (TransitionGate.isEnabled()) TransitionDelay.schedule(this, 1500L, () -> authenticateThen(navigate));
		else navigate.run();
	}

	/**
	 * isSet true means a first entry is held in memory and confirmation is needed. The dialog
	 * cannot be cancelled, and both buttons only dismiss it, because the PIN itself is typed on
	 * the keypad.
	 */
	private void showPasswordDialog(boolean isSet) {
		findViewById(ViewIds.setupPanel).setVisibility(View.VISIBLE);
		findViewById(ViewIds.themeButton).setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(isSet ? StringIds.confirmPasswordHint : StringIds.setPasswordHint);
		View view = StorageUtils.inflateLayout(this, LayoutIds.dialogPasswordInfo);
		Glide.with(this).asGif()
			.load(RawIds.dialogAnimation)
			.into((ImageView) view.findViewById(ViewIds.dialogImage));
		((MaterialTextView) view.findViewById(ViewIds.dialogTitle)).setText(isSet ? StringIds.confirmPasswordTitle : StringIds.setPasswordTitle);
		((MaterialTextView) view.findViewById(ViewIds.dialogMessage)).setText(isSet ? StringIds.confirmPasswordHint : StringIds.setPasswordHint);
		final AlertDialog dialog = new MaterialAlertDialogBuilder(this)
			.setView(view)
			.setCancelable(false)
			.show();

		view.findViewById(ViewIds.dialogPrimaryButton).setOnClickListener(v -> dismissPrimaryDialog(dialog, v));
		view.findViewById(ViewIds.dialogSecondaryButton).setOnClickListener(v -> dismissSecondaryDialog(dialog, v));
	}

	/**
	 * Validates the entered password against stored PIN and decoy password.
	 *
	 * @param key  the view ID of the pressed key (validation runs on the equals key, or on every key with instant unlock)
	 * @param pass the password string to validate
	 * @return {@code true} if access was granted (navigated to MainActivity or decoy)
	 */
	private boolean checkPassword(int key, String pass) {
		// With instant unlock, every key press checks the input, so typing the PIN opens the main
		// screen without equals. The real PIN is compared first, so if both PINs are equal, the
		// real one wins.
		if (instaUnlockEnabled || key == ViewIds.keyEquals) {
			if (pass.equals(password)) {
				openMainWithDelay(false);
				return true;
			} else if (pass.equals(fakePassword) && decoyLocker) {
				openMainWithDelay(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Displays a calculation result in the main display with an animation.
	 *
	 * @param text the result string to display
	 */
	public void showInput(String text) {
		resultDisplay.setText("");
		// Assigning currentInput here lets the result be edited or continued like typed text.
		mainDisplay.setText(currentInput = text);
		mainDisplay.startAnimation(AnimationUtils.loadAnimation(this, AttrIds.inputAnimation));
	}

	@Override
	public void onBackPressed() {
		// Without back navigation, back sends the app to the home screen instead of revealing what
		// lies behind.
		if (!canBackPress) {
			StorageUtils.goToHome(this);
		} else super.onBackPressed();
	}

	/**
	 * Handles each calculator key press.
	 *
	 * @param view the pressed key view
	 */
	@Override
	public void onClick(View view) {
		int key = view.getId();
		final boolean isInput = digitKeys.containsKey(key);
		final boolean isOperator = operatorKeys.containsKey(key);

		if (key == ViewIds.keyClear) {
			currentInput = "";
		} else if (key == ViewIds.keyBackspace) {
			// Removes the last character; on empty input it changes nothing.
			currentInput = currentInput.replaceAll(".$", "");
		} else if (key == ViewIds.themeButton) {
			ThemeHelper.showThemePicker(this);
		} else if (key == ViewIds.keyEquals) {
			// Setup takes two presses of equals. The first stores the candidate in memory, and the
			// second must match it. For example, "1234" then "1234" saves the PIN and opens the
			// main screen, while "1234" then "1235" shows a mismatch, clears the candidate and
			// prompts again.
			if (noPasswordSet) {
				if (currentInput.length() < 4) {
					StorageUtils.showShortToastRes(this, StringIds.passwordTooShort);
				} else if (Strings.isNullOrEmpty(password)) {
					password = currentInput;
					currentInput = "";
					showPasswordDialog(true);
				} else {
					boolean isValid = currentInput.equals(password);
					currentInput = "";
					if (isValid) {
						Toast.makeText(this,
								getString(StringIds.passwordSaved) + "\n" +
										String.format(getString(StringIds.passwordReminderFormat), password), Toast.LENGTH_LONG)
								.show();
						// The PIN is persisted only after a matching confirmation.
						PrefsHelper.putString("password", password);
						openMainWithDelay(false);
					} else {
						StorageUtils.showLongToastRes(this, StringIds.passwordMismatch);
						showPasswordDialog(false);
						password = null;
					}
				}
			} else if (checkPassword(key, currentInput)) {
				// Returning skips the display refresh and the second check once navigation has
				// started.
				return;
			} else if ("8888".equals(currentInput)) {
				// This code opens password recovery
				if (Strings.isNullOrEmpty(PrefsHelper.getString("regEmail", null))) {
					// Recovery needs a stored recovery email, so without one only a toast shows
					// and the input stays.
					StorageUtils.showShortToastRes(this, StringIds.recoveryEmailMissing);
					return;
				}
				currentInput = "";
				Intent intent = new Intent(this, PasswordRecoveryActivity.class);
				if (!canBackPress) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				// Finishing removes the calculator, so recovery is not stacked above it.
				finish();
			} else {
				evaluateExpression(true);
			}
		} else if (isInput) {
			if (key == ViewIds.keyDot) {
				// A dot on empty input is ignored.
				if (Strings.isNullOrEmpty(currentInput)) return;
				// Splits on operators and takes the last piece, which is the number being typed,
				// and refuses a second dot in it. For "1.5+2" the piece is "2", so a dot is
				// allowed. For "1+2.5" it is refused. After "3+" the piece is empty, so the dot is
				// allowed.
				String lastNumber = Iterables.getLast(Splitter.on(CharMatcher.forPredicate(this::isOperator))
					.split(currentInput), "");
				if (Strings.nullToEmpty(lastNumber).contains(".")) return;
			}
			// getAndSet both reads and clears the flag, so only the first digit after equals
			// starts over.
			if (justEvaluated.getAndSet(false)) {
				currentInput = "";
			}
			// The double-zero key appends "00" in one step.
			currentInput += digitKeys.get(key);
		} else if (isOperator) {
			// An operator on empty input is ignored, so input never starts with an operator, not
			// even minus.
			if (Strings.isNullOrEmpty(currentInput)) return;
			String lastElement = currentInput.substring(currentInput.length() - 1);
			// A trailing operator is swapped rather than stacked: "5+" followed by x gives "5x".
			currentInput = operatorKeys.containsValue(lastElement) ?
					currentInput.replaceAll(".$", Strings.nullToEmpty((String) operatorKeys.get(key))) :
					currentInput + operatorKeys.get(key);
			justEvaluated.set(false);
		}

		boolean isEmpty = Strings.isNullOrEmpty(currentInput);
		mainDisplay.setAlpha(isEmpty ? 0.4f : 1f);
		mainDisplay.setText(isEmpty ? "0" : currentInput);

		// Equals already evaluated in its own branch; every other key refreshes the preview.
		if (key != ViewIds.keyEquals) evaluateExpression(false);

		// Runs after every key so instant unlock can fire as soon as the input matches.
		checkPassword(key, currentInput);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The navigation bar is hidden again each time the window regains focus, after a swipe or
		// dialog has brought it back.
		if (hasFocus && insetsController != null) {
			insetsController.hide(WindowInsetsCompat.Type.navigationBars());
		}
	}
}
