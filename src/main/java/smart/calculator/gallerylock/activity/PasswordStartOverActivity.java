/*
 * Collects a new numeric password in two passes on an on-screen keypad, then either stores it or
 * hands it back to the caller. Digit keys append to enteredPassword and add a dot to
 * dotsContainer. The confirm key checks the length and calls submitPassword. On the first pass
 * submitPassword remembers the entry in firstEntry and sets confirming; on the second pass it
 * compares the new entry against firstEntry. The extras fromReset, fromDecoyLocker and
 * fromSettings decide the title, where a matching password ends up, and whether back closes the
 * screen.
 */
package smart.calculator.gallerylock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.textview.MaterialTextView;

import app.ads.AttrIds;
import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;

import smart.calculator.gallerylock.other.TouchFeedbackListener;

public class PasswordStartOverActivity extends BaseSecureActivity {
    /**
     * True between an accepted first entry and the second, confirming entry; submitPassword sets
     * it back to false when the two entries differ.
     */
    private boolean confirming;
    /**
     * firstEntry holds the first-pass entry while confirming. fakePassword rejects any first entry
     * equal to it. savedPassword rejects a first entry only when a decoy password is being set.
     */
    private String firstEntry, savedPassword, fakePassword;

    private boolean fromPasswordReset, fromDecoyLocker,fromSettings;
    /**
     * Digits typed so far; it can grow past the 12 dots shown, and onConfirmClicked enforces a
     * length of 4 to 12.
     */
    private String enteredPassword = "";

    private MaterialTextView titleView;
    private Animation shakeAnimation;
    private LinearLayout dotsContainer;

    @Override
    public void finish() {
        super.finish();
        // Plays the level_out_bottom exit animation, with no enter animation for the screen below.
        overridePendingTransition(0, AttrIds.level_out_bottom);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when it was opened from reset, decoy setup or settings;
        // otherwise the home screen is launched and this activity stays on its task.
        boolean canLeave = fromPasswordReset || fromDecoyLocker || fromSettings;
        if (canLeave) {
            super.onBackPressed();
        }else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_password_start_over);
        fromDecoyLocker = getIntent().getBooleanExtra("fromDecoyLocker", false);
        fromSettings = getIntent().getBooleanExtra("fromSettings", false);
        fromPasswordReset = getIntent().getBooleanExtra("fromReset", false);
        // Defaults to true, so the title switches to the new-password text only when a caller
        // passes false explicitly.
        boolean canVerifyOld = getIntent().getBooleanExtra("canVerifyOld", true);


        dotsContainer = findViewById(ViewIds.dots_container);
        titleView = findViewById(ViewIds.title_text);
        // The new-password title wins over the decoy title when both apply; otherwise the layout's
        // own title text stays.
        if (!canVerifyOld) {
            titleView.setText(StringIds.new_password_title);
        } else if (fromDecoyLocker) {
            titleView.setText(StringIds.decoy_password_title);
        }

        // Both values are read once and compared only against first entries; the defaults apply
        // when nothing is stored under these keys.
        savedPassword = PrefsHelper.getString("password", "000");
        fakePassword = PrefsHelper.getString("fakePass", "4321");

        findViewById(ViewIds.digit_0).setOnClickListener(digitClickListener);
        findViewById(ViewIds.digit_1).setOnClickListener(digitClickListener);
        findViewById(ViewIds.digit_2).setOnClickListener(digitClickListener);
        findViewById(ViewIds.digit_3).setOnClickListener(digitClickListener);
        findViewById(ViewIds.digit_4).setOnClickListener(digitClickListener);
        findViewById(ViewIds.digit_5).setOnClickListener(digitClickListener);
        findViewById(ViewIds.digit_6).setOnClickListener(digitClickListener);
        findViewById(ViewIds.digit_7).setOnClickListener(digitClickListener);
        findViewById(ViewIds.digit_8).setOnClickListener(digitClickListener);
        findViewById(ViewIds.digit_9).setOnClickListener(digitClickListener);

        findViewById(ViewIds.back_button).setOnClickListener(backClickListener);
        findViewById(ViewIds.delete_button).setOnClickListener(deleteClickListener);
        findViewById(ViewIds.confirm_button).setOnClickListener(confirmClickListener);
        // Delete has two listeners: a click removes one digit, and a long press clears the whole
        // entry and every dot.
        findViewById(ViewIds.delete_button).setOnLongClickListener(this::onClearLongClicked);
        // Every key gets a TouchFeedbackListener in addition to its click listener.
        findViewById(ViewIds.digit_0).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.digit_1).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.digit_2).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.digit_3).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.digit_4).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.digit_5).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.digit_6).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.digit_7).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.digit_8).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.digit_9).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.confirm_button).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.back_button).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(ViewIds.delete_button).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));

        // The shake signals a rejected entry. Its end listener clears the dots, so the dots of a
        // rejected entry stay visible until the shake finishes, even though enteredPassword is
        // already empty.
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AttrIds.shake);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                dotsContainer.removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private final View.OnClickListener confirmClickListener = this::onConfirmClicked;

    private void onConfirmClicked(View view) {
        // Accepts lengths 4 through 12. For example, "123" shows the too-short toast, "1234" and
        // any 12-digit entry go on to submitPassword, and 13 digits show the too-long toast. A
        // rejected entry is kept for editing.
        if (enteredPassword.length() < 4) {
            StorageUtils.showShortToastRes(this, StringIds.password_too_short);
            return;
        }

        if (enteredPassword.length() > 12) {
            StorageUtils.showShortToastRes(this, StringIds.password_too_long);
            return;
        }
        submitPassword();
    }

    private final View.OnClickListener deleteClickListener = this::onDeleteClicked;

    private void onDeleteClicked(View view) {
        // The regex ".$" drops the last character, so "1234" becomes "123"; an empty entry stays
        // unchanged.
        enteredPassword = enteredPassword.replaceFirst(".$", "");
        removeDot();
    }

    private final View.OnClickListener backClickListener = this::onBackClicked;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private final View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked key's view id to its digit. Only the ten digit keys carry this
            // listener, and each one appends a single character before a dot is added.
            int id = v.getId();
            if (id == ViewIds.digit_0) {
                enteredPassword = enteredPassword + "0";
            } else if (id == ViewIds.digit_1) {
                enteredPassword = enteredPassword + "1";
            } else if (id == ViewIds.digit_2) {
                enteredPassword = enteredPassword + "2";
            } else if (id == ViewIds.digit_3) {
                enteredPassword = enteredPassword + "3";
            } else if (id == ViewIds.digit_4) {
                enteredPassword = enteredPassword + "4";
            } else if (id == ViewIds.digit_5) {
                enteredPassword = enteredPassword + "5";
            } else if (id == ViewIds.digit_6) {
                enteredPassword = enteredPassword + "6";
            } else if (id == ViewIds.digit_7) {
                enteredPassword = enteredPassword + "7";
            } else if (id == ViewIds.digit_8) {
                enteredPassword = enteredPassword + "8";
            } else if (id == ViewIds.digit_9) {
                enteredPassword = enteredPassword + "9";
            } else {
                addDot();
                return;
            }

            addDot();
        }
    };

    private boolean onClearLongClicked(View view) {
        enteredPassword = "";
        dotsContainer.removeAllViews();
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Builds a wrap-content dot. At most 12 dots are shown, so a 13th digit grows enteredPassword
     * without adding a new dot.
     */
    void addDot() {
        // add a new dot
        ImageView newDot = new ImageView(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        newDot.setBackgroundResource(DrawableIds.password_dot);

        if (dotsContainer.getChildCount() < 12)
            dotsContainer.addView(newDot, layoutParams);

    }

    void removeDot() {
        // Removes the last dot, matching the one character onDeleteClicked dropped.
        dotsContainer.removeView(dotsContainer.getChildAt(dotsContainer.getChildCount() - 1));
    }

    private void submitPassword() {
        // Computed up front but used only on the first pass, to stop a decoy password from
        // equalling the main one.
        boolean matchesMainPassword = enteredPassword.equals(savedPassword);
        // On the second pass the entry must equal firstEntry exactly: "1234" then "1234" saves,
        // while "1234" then "1243" starts over.
        if (confirming) {
            if (enteredPassword.equals(firstEntry)) {
                // A decoy password is not written to preferences here; it goes back to the caller
                // as the "fakePass" extra with RESULT_OK.
                if (fromDecoyLocker) {
                    StorageUtils.showShortToastRes(this, StringIds.decoy_password_saved);
                    Intent intent = new Intent();
                    intent.putExtra("fakePass", enteredPassword);
                    setResult(RESULT_OK, intent);
                } else {
                    // The main password is stored under "password". After a reset only a toast
                    // follows; otherwise the caller also receives it as the "pass" extra.
                    PrefsHelper.putString("password", enteredPassword);
                    if (fromPasswordReset) {
                        StorageUtils.showShortToastRes(this, StringIds.password_reset_done);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("pass", enteredPassword);
                        setResult(RESULT_OK, intent);
                    }
                }
                finish();
            } else {
                // A mismatch drops back to the first pass: the entry and firstEntry are cleared,
                // the title reverts, and the shake clears the dots when it ends.
                enteredPassword = "";
                dotsContainer.startAnimation(shakeAnimation);
                StorageUtils.showShortToastRes(this, StringIds.passwords_do_not_match);
                StorageUtils.showShortToastRes(this, StringIds.try_again);
                if (!fromDecoyLocker) findViewById(ViewIds.subtitle_text).setVisibility(View.INVISIBLE);
                titleView.setText(fromDecoyLocker ? StringIds.decoy_password_title : StringIds.enter_password_title);
                firstEntry = null;
                confirming = false;
            }
        } else {
            // First pass: an entry equal to the decoy password is rejected in every mode, so a new
            // password never equals the stored decoy.
            if (enteredPassword.equals(fakePassword)) {
                enteredPassword = "";
                dotsContainer.startAnimation(shakeAnimation);
                StorageUtils.showShortToastRes(this, StringIds.matches_decoy_password);
                return;
            }

            // When a decoy is being set, an entry equal to the main password is refused with a
            // toast and left as typed.
            if (fromDecoyLocker && matchesMainPassword) {
                StorageUtils.showShortToastRes(this, StringIds.matches_main_password);
                return;
            }

            // An accepted first entry is kept in firstEntry, typing starts over, and the title and
            // subtitle switch to the confirm prompt.
            firstEntry = enteredPassword;
            enteredPassword = "";
            titleView.setText(StringIds.confirm_password_title);
            ((MaterialTextView) findViewById(ViewIds.subtitle_text)).setText(StringIds.confirm_password_hint);
            confirming = true;
            dotsContainer.removeAllViews();
        }
    }
}
