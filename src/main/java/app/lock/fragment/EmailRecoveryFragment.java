/*
 * Collects a recovery email address and then hands off to the security question screen. An address
 * is accepted after it has been typed twice identically, or after one entry if it came from the
 * Google account picker. The picker opens on the first focus of the field or from the end icon. On
 * Next, the code validates the address and then does one of three things: arms confirmation,
 * rejects a mismatch, or saves. Saving stores the address under "regEmail", sets the activity
 * result with an "email" extra and replaces this screen with SecurityQuestionFragment. Any edit
 * clears the field error and the picked-account flag through the TextWatcher callbacks.
 */
package app.lock.fragment;

import com.google.android.gms.common.AccountPicker;

import com.google.common.base.Strings;

import com.google.common.collect.Lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ads.AttrIds;
import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import smart.calculator.gallerylock.other.LockAgainHelper;

import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

import com.google.android.material.transition.MaterialSharedAxis;

public class EmailRecoveryFragment extends Fragment implements TextWatcher {
    /**
     * Set only when the account picker returns an address, and cleared by any edit. It lets the
     * next click skip confirmation.
     */
    boolean accountPicked;
    private TextInputEditText emailInput;
    private TextInputLayout emailLayout;

    /**
     * True while waiting for the second entry. firstEmail then holds the first entry.
     */
    boolean awaitingConfirmation;

    private String firstEmail;

    private void onNextClicked(View view) {
        String email = StorageUtils.getTextString(emailInput).trim();
        if (StorageUtils.isValidEmail(email)) {
            if (accountPicked || awaitingConfirmation) {
                // On a mismatch the flow returns to first-entry state: firstEmail is cleared, the
                // flag is reset and the original hint is restored.
                if (awaitingConfirmation && !firstEmail.equals(email)) {
                    Toast.makeText(getContext(), StringIds.emailMismatch, Toast.LENGTH_LONG).show();
                    emailLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), AttrIds.mismatchAnimation));
                    firstEmail = "";
                    awaitingConfirmation = false;
                    emailLayout.getEditText().setHint(getString(StringIds.emailHint));
                    // Clearing the text fires onTextChanged, which also resets accountPicked and
                    // the error.
                    emailLayout.getEditText().setText("");
                    return;
                }
                saveEmailAndFinish(email);
                return;
            }
            // First valid entry: ask for the address a second time
            awaitingConfirmation = true;
            emailLayout.getEditText().setHint(getString(StringIds.confirmEmailHint));
            firstEmail = email;
            emailLayout.getEditText().setText("");
            emailLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), AttrIds.confirmAnimation));
            return;
        }
        emailLayout.setError(getString(StringIds.invalidEmail));
    }

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    private void onAccountIconClicked(View view) {
        pickGoogleAccount();
    }

    private void onEmailFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            // The listener is removed before launching, so the picker opens only on the first
            // focus. After that, only the end icon reaches pickGoogleAccount.
            emailInput.setOnFocusChangeListener(null);
            pickGoogleAccount();
        }
    }

    private void pickGoogleAccount() {
        // Launch failures are ignored. LockAgainHelper.setSkipCount(1) runs only if
        // startActivityForResult did not throw.
        try {
            // Request code 633 is the one onActivityResult checks, and only accounts of type
            // "com.google" are offered.
            startActivityForResult(AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder()
                    .setAllowableAccountsTypes(Lists.newArrayList(new String[]{"com.google"}))
                    .build()), 633);
            LockAgainHelper.setSkipCount(1);
        } catch (Exception ignored) {
        }
    }

    /**
     * This does not finish the activity. The result set here stays on it, and
     * SecurityQuestionFragment finishes the activity after its own save. Backing out of that
     * screen leaves "regEmail" and this result already in place.
     */
    private void saveEmailAndFinish(String email) {
        PrefsHelper.putString("regEmail", email);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("email", email);
        requireActivity().setResult(Activity.RESULT_OK, resultIntent);
        showSecurityQuestion();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 633 && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen address in the "authAccount" extra.
            String email = data.getStringExtra("authAccount");
            // The field is replaced only when Strings.isNullOrEmpty(email) is false.
            if (!Strings.isNullOrEmpty(email)) {
                emailInput.setText("");
                emailInput.append(email);
                // This is set after the text change because setText and append both fire
                // onTextChanged, which clears accountPicked. In the reverse order the flag would
                // always end up false.
                accountPicked = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.emailRecoveryFragment, parent, false);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onResume() {
        // In onResume the stored address is refilled only into an empty field, so typed text is kept.
        if (emailInput != null && StorageUtils.getTextString(emailInput).equals("")) {
            emailInput.append(PrefsHelper.getString("regEmail", ""));
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailInput = view.findViewById(ViewIds.emailInput);
        emailLayout = view.findViewById(ViewIds.emailLayout);
        view.findViewById(ViewIds.nextButton).setOnClickListener(v -> onNextClicked(v));
        view.findViewById(ViewIds.backButton).setOnClickListener(v -> onBackClicked(v));
        emailInput.addTextChangedListener(this);
        emailLayout.setEndIconOnClickListener(v -> onAccountIconClicked(v));
        // onEmailFocusChanged removes this listener, so it is attached once per view creation and
        // the picker opens again on the first focus of a new view.
        emailInput.setOnFocusChangeListener((v, hasFocus) -> onEmailFocusChanged(v, hasFocus));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including the programmatic clears in onNextClicked and the refill in
        // onResume. An address refilled on resume therefore still needs confirmation.
        emailLayout.setError(null);
        accountPicked = false;
    }

    /**
     * The transaction is added to the back stack, so Back from the security question screen
     * returns to this email screen.
     */
    public void showSecurityQuestion() {
        SecurityQuestionFragment fragment = new SecurityQuestionFragment();
        // The security question screen replaces the contents of fragmentContainer, with both
        // transition targets added to the MaterialSharedAxis transition.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        androidx.transition.Transition transition = new MaterialSharedAxis(MaterialSharedAxis.X, true);
        transition.addTarget(ViewIds.primaryTransitionTarget);
        transition.addTarget(ViewIds.secondaryTransitionTarget);
        fragment.setEnterTransition(transition);
        transaction.replace(ViewIds.fragmentContainer, fragment).commit();
    }
}
