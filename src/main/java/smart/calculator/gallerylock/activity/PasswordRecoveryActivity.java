/*
 * Offers two ways past a forgotten PIN: a code made here and mailed to the stored recovery
 * address, or the stored answer to the security question. When either check passes, setNewPin
 * opens PasswordStartOverActivity with canVerifyOld set to false. Only a RESULT_OK coming back
 * from that screen counts as recovery; the calculator then opens and this screen closes. The sent
 * code is kept in a field that survives recreation through the saved state, and the static
 * isActive flag is raised in onCreate and lowered in onDestroy.
 */
package smart.calculator.gallerylock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.common.base.CharMatcher;

import io.reactivex.rxjava3.disposables.Disposable;

import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

/**
 * Lets the owner prove who they are, by a code mailed to the recovery email ("regEmail") or by the
 * answer to the security question, and then set a new PIN through PasswordStartOverActivity.
 */
public class PasswordRecoveryActivity extends BaseSecureActivity {
    /** True while this screen exists; the calculator brings it back to the front. */
    public static boolean isActive;

    /**
     * Request code that matches the result in onActivityResult to the PIN screen opened by
     * setNewPin.
     */
    private final int newPinRequest = 0x1c7;
    private String sentCode;
    private Disposable sendSubscription;
    private TextInputEditText codeInput, answerInput;
    private TextInputLayout codeLayout, answerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        setContentView(R.layout.activity_password_recovery);
        // Restores the code from before a recreation, so a code already mailed still verifies
        // afterwards.
        if (savedInstanceState != null) sentCode = savedInstanceState.getString("sentCode");

        String email = PrefsHelper.getString("regEmail", "");
        ((MaterialTextView) findViewById(R.id.recoveryEmailText)).setText(getString(R.string.recovery_email_format, email));
        codeInput = findViewById(R.id.codeInput);
        codeLayout = findViewById(R.id.codeLayout);
        findViewById(R.id.sendCodeButton).setOnClickListener(v -> sendCode(email));
        findViewById(R.id.verifyCodeButton).setOnClickListener(v -> verifyCode());

        String question = PrefsHelper.getString("securityQuestion", "");
        // With no stored question the answer group is hidden, leaving only the emailed code.
        if (question.isEmpty()) {
            findViewById(R.id.questionGroup).setVisibility(View.GONE);
        } else {
            ((MaterialTextView) findViewById(R.id.questionText)).setText(question);
        }
        answerInput = findViewById(R.id.recoveryAnswerInput);
        answerLayout = findViewById(R.id.recoveryAnswerLayout);
        findViewById(R.id.verifyAnswerButton).setOnClickListener(v -> verifyAnswer());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sentCode", sentCode);
    }

    @Override
    protected void onDestroy() {
        // Ends any mail request that is still pending before the screen goes away.
        StorageUtils.disposeAll(sendSubscription);
        isActive = false;
        super.onDestroy();
    }

    /** The mail server: the "emailCodeUrl" setting when there is one (runs and tests), else the app's own. */
    private static String mailServerUrl() {
        // A null default tells an absent setting apart from a stored one; a stored empty string
        // would still be returned as the URL.
        String url = PrefsHelper.getString("emailCodeUrl", null);
        return url != null ? url : StorageUtils.getEmailCodeUrl();
    }

    private void sendCode(String email) {
        // Each press makes a new code, so only the newest mail's code verifies. The previous
        // request is disposed before the new one starts.
        sentCode = StorageUtils.generateRandomCode();
        StorageUtils.disposeAll(sendSubscription);
        // A null result selects the failure toast; any non-null result counts as sent.
        sendSubscription = StorageUtils.sendEmailCode(mailServerUrl(), result ->
                StorageUtils.showShortToastRes(this, result != null ? R.string.recovery_code_sent : R.string.recovery_code_failed),
                sentCode, email);
    }

    private void verifyCode() {
        // Until a code is sent, sentCode is null and every entry fails. Trimming lets a code with
        // spaces around it still match.
        if (sentCode != null && sentCode.equals(StorageUtils.getTextString(codeInput).trim())) {
            setNewPin();
        } else {
            codeLayout.setError(getString(R.string.recovery_wrong_code));
        }
    }

    /**
     * Example: " Blue Cat " is trimmed to "Blue Cat" and then becomes "BlueCat" with no whitespace
     * left. The comparison is exact and case-sensitive, so it matches only a stored "BlueCat".
     */
    private void verifyAnswer() {
        // The same transform SecurityQuestionFragment applied before storing the answer.
        String answer = CharMatcher.whitespace().removeFrom(StorageUtils.getTextString(answerInput).trim());
        // An empty stored answer never matches, so an empty entry cannot pass when no answer was
        // ever set.
        String stored = PrefsHelper.getString("securityAnswer", "");
        if (!stored.isEmpty() && stored.equals(answer)) {
            setNewPin();
        } else {
            answerLayout.setError(getString(R.string.recovery_wrong_answer));
        }
    }

    private void setNewPin() {
        Intent intent = new Intent(this, PasswordStartOverActivity.class);
        // canVerifyOld is false here because the user reached this step through recovery rather
        // than by entering the old PIN.
        intent.putExtra("canVerifyOld", false);
        startActivityForResult(intent, newPinRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled PIN screen leaves the user here to try again.
        if (requestCode == newPinRequest && resultCode == RESULT_OK) {
            StorageUtils.showShortToastRes(this, R.string.recovery_done);
            StorageUtils.openCalculator(this);
            finish();
        }
    }
}
