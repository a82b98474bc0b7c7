package smart.calculator.gallerylock;

import F4.s_2;

import G4.G_2;
import G4.L_2;

import Z3.j_2;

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

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;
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

	private final G_2 digitKeys = new G_2.a_2()
		.f(ViewIds.keyDot, ".")
		.f(ViewIds.keyDoubleZero, "00")
		.f(ViewIds.keyZero, "0")
		.f(ViewIds.keyOne, "1")
		.f(ViewIds.keyTwo, "2")
		.f(ViewIds.keyThree, "3")
		.f(ViewIds.keyFour, "4")
		.f(ViewIds.keyFive, "5")
		.f(ViewIds.keySix, "6")
		.f(ViewIds.keySeven, "7")
		.f(ViewIds.keyEight, "8")
		.f(ViewIds.keyNine, "9")
		.a();

	private final G_2 operatorKeys = new G_2.a_2()
		.f(ViewIds.keyPlus, "+")
		.f(ViewIds.keyMinus, "-")
		.f(ViewIds.keyDivide, "/")
		.f(ViewIds.keyMultiply, "x")
		.f(ViewIds.keySqrt, "√")
		.a();

	private AppCompatTextView  messageView;
	private WindowInsetsControllerCompat        insetsController;

	private final AtomicBoolean justEvaluated = new AtomicBoolean();
	private K5.b_2  fingerprintSubscription;
	private String       currentInput = "", password, fakePassword;
	private AutoResizeTextView mainDisplay, resultDisplay;
	private boolean       instaUnlockEnabled, decoyLocker, noPasswordSet, canBackPress;

	private void evaluateExpression(boolean whenToShow) {
		try {
			if (noPasswordSet) return;
			if (whenToShow && !currentInput.isEmpty())
				if (operatorKeys.containsValue(currentInput.substring(currentInput.length() - 1)))
					currentInput = currentInput.replaceAll(".$", "");
			String result = currentInput
				.replaceAll("x", "*")
				.replaceAll("÷", "/")
				.replaceAll("√", "sqrt");

			var exp = new q7.e_2(result).a();
			if (exp.c().a()) {
				result = BigDecimal.valueOf(exp.b())
					.stripTrailingZeros().toPlainString();
				(whenToShow ? mainDisplay : resultDisplay).setText(whenToShow || !TextUtils
					.isDigitsOnly(currentInput) ? result : "");
				if (whenToShow) showInput(result);
			} else if (whenToShow) resultDisplay.setText(StringIds.expressionError);
			else resultDisplay.setText("");

			if (whenToShow) justEvaluated.set(true);
		} catch (Exception e) {
			if (whenToShow) resultDisplay.setText(StringIds.expressionError);
			else resultDisplay.setText("");
		}
	}

	private boolean isOperator(Character c) {
		return c != null && operatorKeys.containsValue(c.toString());
	}

	private static void loadRemoteConfig(j_2 task) {
		if (task.q()) MyApplication.defaultTimeout = FirebaseRemoteConfig.j().l("jumpCount");
	}

	private static WindowInsetsCompat applyTopInset(ConstraintLayout layout, View view, WindowInsetsCompat insets) {
		layout.setPadding(0, insets.f(WindowInsetsCompat.Type.e()).b, 0, 0);
		return WindowInsetsCompat.b;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean isFromLock = getIntent().getBooleanExtra("isFromLock", false);
		if (savedInstanceState == null && !isFromLock && !StartupState.loaded.get()) {
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}

		d.s_2.a(this,
			d.L_2.a(i4.a_2.b(this, a4.c_2.o, Color.BLACK)),
			d.L_2.g(0, 0));
		insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		insetsController.e(2);
		insetsController.a(WindowInsetsCompat.Type.d());

		super.onCreate(savedInstanceState);

		FirebaseRemoteConfig.j().h().c(this, CalculatorActivity::loadRemoteConfig);
		setContentView(LayoutIds.activityCalculator);
		ConstraintLayout root = findViewById(ViewIds.rootLayout);
		ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> applyTopInset(root, view, insets));

		decoyLocker = PrefsHelper.getBoolean("decoy_locker", false);
		canBackPress = getIntent().getBooleanExtra("canBackPress", true);

		PrefsHelper.putInt2("width", StorageUtils.getScreenWidth(this));
		PrefsHelper.putInt2("height", StorageUtils.getScreenHeight(this));

		messageView = findViewById(ViewIds.messageText);
		findViewById(ViewIds.themeButton).setOnClickListener(this);
		password = PrefsHelper.getString("password", null);
		fakePassword = PrefsHelper.getString("fakePass", "4321");
		noPasswordSet = password == null || password.length() < 4;
		instaUnlockEnabled = PrefsHelper.getBoolean("instaUnlockEnabled", false);
		if (noPasswordSet) showPasswordDialog(false);
		resultDisplay = findViewById(ViewIds.resultText);
		mainDisplay = findViewById(ViewIds.inputText);
		mainDisplay.setAlpha(0.4f);
		mainDisplay.setText("0");

		for (Object key : digitKeys.keySet())
			findViewById((Integer) key).setOnClickListener(this);

		for (Object key : operatorKeys.keySet())
			findViewById((Integer) key).setOnClickListener(this);

		findViewById(ViewIds.keyClear).setOnClickListener(this);
		findViewById(ViewIds.keyBackspace).setOnClickListener(this);
		findViewById(ViewIds.keyEquals).setOnClickListener(this);
		if (PasswordRecoveryActivity.isActive) {
			Intent intent = new Intent(this, PasswordRecoveryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (!canBackPress) intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		FrameLayout bannerLayout = findViewById(ViewIds.bannerContainer);
		if (noPasswordSet) bannerLayout.setVisibility(View.GONE);
		else BannerAds.loadBanner(this, this, bannerLayout, FirebaseRemoteConfig.j().i("zoomBanClc"));
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!noPasswordSet && PrefsHelper.getBoolean("isFinger", false) && D7.j_2.c(this)) {
			fingerprintSubscription = D7.j_2.a(this)
				.w(a6.a_2.b())
				.q(I5.b_2.e())
				.t(this::handleFingerprintResult, CalculatorActivity::onFingerprintError);

			if (PrefsHelper.getBoolean("isFirstTimeFinger", true)) {
				StorageUtils.showShortToastRes(this, StringIds.fingerprintHint);
				PrefsHelper.putBoolean2("isFirstTimeFinger", false);
			}
		}
	}

	@Override
	public void onStop() {
		StorageUtils.disposeAll(fingerprintSubscription);
		super.onStop();
	}

	private void handleFingerprintResult(D7.e_2 r) {
		if (r.a()) openMainWithDelay(false);
	}

	private static void onFingerprintError(Throwable t) {}

	private void openMainActivity(boolean isDecoy) {
		Intent intent = new Intent(this, MainActivity.class);
		if (StorageUtils.initialized != isDecoy)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		StorageUtils.initialized = isDecoy;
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
		if (TransitionGate.isEnabled()) TransitionDelay.schedule(this, 1500L, () -> authenticateThen(navigate));
		else navigate.run();
	}

	private void showPasswordDialog(boolean isSet) {
		findViewById(ViewIds.setupPanel).setVisibility(View.VISIBLE);
		findViewById(ViewIds.themeButton).setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(isSet ? StringIds.confirmPasswordHint : StringIds.setPasswordHint);
		View view = StorageUtils.inflateLayout(this, LayoutIds.dialogPasswordInfo);
		Glide.with(this).d()
			.load(RawIds.dialogAnimation)
			.into((ImageView) view.findViewById(ViewIds.dialogImage));
		((MaterialTextView) view.findViewById(ViewIds.dialogTitle)).setText(isSet ? StringIds.confirmPasswordTitle : StringIds.setPasswordTitle);
		((MaterialTextView) view.findViewById(ViewIds.dialogMessage)).setText(isSet ? StringIds.confirmPasswordHint : StringIds.setPasswordHint);
		final AlertDialog dialog = new j4.b_2(this)
			.setView(view)
			.s(false)
			.n();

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
	 * @param string the result string to display
	 */
	public void showInput(String string) {
		resultDisplay.setText("");
		mainDisplay.setText(currentInput = string);
		mainDisplay.startAnimation(AnimationUtils.loadAnimation(this, AttrIds.inputAnimation));
	}

	@Override
	public void onBackPressed() {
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
			currentInput = currentInput.replaceAll(".$", "");
		} else if (key == ViewIds.themeButton) {
			ThemeHelper.showThemePicker(this);
		} else if (key == ViewIds.keyEquals) {
			if (noPasswordSet) {
				if (currentInput.length() < 4) {
					StorageUtils.showShortToastRes(this, StringIds.passwordTooShort);
				} else if (F4.t_2.a(password)) {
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
						PrefsHelper.putString2("password", password);
						openMainWithDelay(false);
					} else {
						StorageUtils.showLongToastRes(this, StringIds.passwordMismatch);
						showPasswordDialog(false);
						password = null;
					}
				}
			} else if (checkPassword(key, currentInput)) {
				return;
			} else if ("8888".equals(currentInput)) {
				// This code opens password recovery
				if (F4.t_2.a(PrefsHelper.getString("regEmail", null))) {
					StorageUtils.showShortToastRes(this, StringIds.recoveryEmailMissing);
					return;
				}
				currentInput = "";
				Intent intent = new Intent(this, PasswordRecoveryActivity.class);
				if (!canBackPress) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				finish();
			} else {
				evaluateExpression(true);
			}
		} else if (isInput) {
			if (key == ViewIds.keyDot) {
				if (F4.t_2.a(currentInput)) return;
				String lastNumber = (String) L_2.g(s_2.e(F4.d_2.d(this::isOperator))
					.f(currentInput), "");
				if (F4.t_2.d(lastNumber).contains(".")) return;
			}
			if (justEvaluated.getAndSet(false)) {
				currentInput = "";
			}
			currentInput += digitKeys.get(key);
		} else if (isOperator) {
			if (F4.t_2.a(currentInput)) return;
			String lastElement = currentInput.substring(currentInput.length() - 1);
			currentInput = operatorKeys.containsValue(lastElement) ?
					currentInput.replaceAll(".$", F4.t_2.d((String) operatorKeys.get(key))) :
					currentInput + operatorKeys.get(key);
			justEvaluated.set(false);
		}

		boolean isEmpty = F4.t_2.a(currentInput);
		mainDisplay.setAlpha(isEmpty ? 0.4f : 1f);
		mainDisplay.setText(isEmpty ? "0" : currentInput);

		if (key != ViewIds.keyEquals) evaluateExpression(false);

		checkPassword(key, currentInput);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && insetsController != null) {
			insetsController.a(WindowInsetsCompat.Type.d());
		}
	}
}
