/*
 * Collects a security question and answer, prefilled from preferences, stores them once both pass
 * validation and then finishes the host activity. EmailRecoveryFragment shows this screen after
 * the recovery email has been saved. Finishing here closes the whole recovery flow with the result
 * that fragment set. Each field's error is cleared by its own TextWatcher as soon as the user
 * edits that field.
 */
package app.lock.fragment;

import com.google.common.base.CharMatcher;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

public class SecurityQuestionFragment extends Fragment {
    private TextInputEditText answerInput;
    private TextInputEditText questionInput;

    private TextInputLayout questionLayout;
    private TextInputLayout answerLayout;

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    private void onSaveClicked(View view) {
        saveSecurityQuestion();
    }

    /**
     * All four checks run before returning, so both fields can show errors at once. Lengths are
     * measured after trim: an answer of 30 letters padded with spaces passes, while one of 31
     * letters fails. Empty and over-length cannot both hold for one field, so no error message
     * overwrites another.
     */
    private void saveSecurityQuestion() {
        String question = StorageUtils.getTextString(questionInput).trim();
        String answer = StorageUtils.getTextString(answerInput).trim();
        boolean hasError = false;
        if (question.isEmpty()) {
            questionLayout.setError(getString(StringIds.questionRequired));
            hasError = true;
        }
        if (answer.isEmpty()) {
            answerLayout.setError(getString(StringIds.answerRequired));
            hasError = true;
        }
        if (question.length() > 30) {
            questionLayout.setError(getString(StringIds.textTooLong));
            hasError = true;
        }
        if (answer.length() > 30) {
            answerLayout.setError(getString(StringIds.textTooLong));
            hasError = true;
        }
        if (hasError)
            return;

        // The raw answer is not stored; the value returned by CharMatcher.whitespace().removeFrom(answer) is. The question
        // is stored as typed, trimmed.
        String compactAnswer = CharMatcher.whitespace().removeFrom(answer);
        // Example: the answer "  my old dog " trims to "my old dog", which is 10 characters and
        // passes. It is stored as "myolddog".
        PrefsHelper.putString("securityQuestion", question);
        PrefsHelper.putString("securityAnswer", compactAnswer);
        requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.securityQuestionFragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        questionInput = view.findViewById(ViewIds.questionInput);
        answerInput = view.findViewById(ViewIds.answerInput);
        // The stored answer is the compacted form, so a returning user sees "myolddog" rather than
        // what they typed. Each field is filled only while it is empty.
        if (StorageUtils.getTextString(questionInput).equals("")) {
            questionInput.append(PrefsHelper.getString("securityQuestion", ""));
        }
        if (StorageUtils.getTextString(answerInput).equals("")) {
            answerInput.append(PrefsHelper.getString("securityAnswer", ""));
        }
        questionLayout = view.findViewById(ViewIds.questionLayout);
        answerLayout = view.findViewById(ViewIds.answerLayout);
        view.findViewById(ViewIds.questionBackButton).setOnClickListener(v -> onBackClicked(v));
        view.findViewById(ViewIds.saveButton).setOnClickListener(v -> onSaveClicked(v));
        // The watchers are registered after the layouts are looked up and after the prefill. They
        // dereference questionLayout and answerLayout, which are still null at the append calls
        // above.
        questionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                questionLayout.setError(null);
            }
        });
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                answerLayout.setError(null);
            }
        });
    }
}
