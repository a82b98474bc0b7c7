/*
 * Shows and edits the app's lock settings. Each stored value is read from PrefsHelper when the
 * views are built, and written back as soon as the user changes it. A tap on a row goes through
 * onClick, which flips that row's switch, opens a dialog or starts another screen. Switch changes
 * then reach onCheckedChanged, or an inline listener, which stores the flag. Screens started for a
 * result report back through onActivityResult, which refreshes the matching summary text. Picking
 * a new fake icon in the spinner swaps the enabled launcher alias and then shows a notice.
 */
package smart.calculator.gallerylock.activity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import smart.calculator.gallerylock.security.fingerprint.FingerprintHelper;

import com.google.common.collect.Lists;

import features.FaceDownDetector;
import features.IconChanger;
import features.SettingsChangeNotifier;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.StringIds;
import app.ads.ViewIds;

import gallery.ui.IconTextAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import navigation.NavigationHelper;

import smart.calculator.gallerylock.other.MyApplication;
import smart.calculator.gallerylock.utils.PrefsHelper;
import smart.calculator.gallerylock.utils.StorageUtils;
import smart.calculator.gallerylock.utils.ThemeHelper;

public class PreferencesActivity extends BaseSecureActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes for the decoy-locker and email screens; onActivityResult tells the results
     * apart by them, so they must differ from each other and from 222.
     */
    private final int duplicateLockerRequest = 0xa2;
    private final int emailRequest = 0x1c6;
    /**
     * Summary texts assigned in setupViews and later updated by dialogs and returned results; they
     * are null until onCreate has run.
     */
    private MaterialTextView intervalText, placeDownText, emailText, decoyText;
    private SwitchMaterial nightModeSwitch, fingerSwitch, instaUnlockSwitch, faceDownSwitch;
    /**
     * Started and stopped only by changes of the face-down switch; restoring the switch in
     * setupViews happens before its listener is attached, so opening this screen does neither.
     */
    private final FaceDownDetector faceDownDetector = new FaceDownDetector();

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The decoy summary is refreshed for any result code because the flag is read again from
        // preferences rather than taken from the returned intent.
        if (requestCode == duplicateLockerRequest) {
            decoyText.setText(PrefsHelper.getBoolean("decoy_locker", false) ? StringIds.enabled : StringIds.disabled);
        } else if (requestCode == emailRequest && resultCode == RESULT_OK) {
            // Only an OK result carries the new address, read from the "email" extra.
            emailText.setText(data.getStringExtra("email"));
        } else if (requestCode == 222 && resultCode == RESULT_OK) {
            // An OK result for request code 222 is passed on as this activity's own result to its
            // caller.
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NavigationHelper.onBack(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Taps on a row that call setChecked also arrive here, because setChecked fires this
        // listener, so each switch's preference is written in one place.
        int id = button.getId();
        if (id == ViewIds.nightModeSwitch) {
            PrefsHelper.putBoolean("isNightMode", isChecked);
            SettingsChangeNotifier.notifyChange(1);
            MyApplication.getInstance().applyNightMode();
        } else if (id == ViewIds.fingerprintSwitch) {
            PrefsHelper.putBoolean("isFinger", isChecked);
            // The toast confirms the new fingerprint state after the flag has been stored.
            StorageUtils.showShortToastRes(this, isChecked ? StringIds.fingerprintEnabled : StringIds.fingerprintDisabled);
        } else if(id == ViewIds.faceDownSwitch){
            PrefsHelper.putBoolean("faceDown",isChecked);
            if(isChecked){
                faceDownDetector.start(this);
            }else {
                faceDownDetector.stop();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Branches that handle the tap themselves return early; only the reset and share branches
        // leave an intent for the shared startActivity call at the end.
        int id = view.getId();
        if (id == ViewIds.resetPasswordLayout) {
            intent = new Intent(getApplicationContext(), PasswordStartOverActivity.class);
            intent.putExtra("fromReset", true);
            intent.putExtra("fromSettings", true);
        } else if (id == ViewIds.nightModeLayout) {
            // Flipping the switch instead of writing the preference here routes the change through
            // onCheckedChanged, which stores it and applies night mode.
            nightModeSwitch.setChecked(!nightModeSwitch.isChecked());
            return;
        } else if (id == ViewIds.instaUnlockLayout) {
            // The inline listener set in setupViews stores the new insta-unlock flag.
            instaUnlockSwitch.setChecked(!instaUnlockSwitch.isChecked());
            return;
        } else if (id == ViewIds.intervalLayout) {
            showIntervalDialog();
            return;
        } else if (id == ViewIds.emailLayout) {
            // Started for a result so that onActivityResult can show the newly saved address.
            Intent emailIntent = new Intent(getApplicationContext(), EmailAndQuestionSetActivity.class);
            emailIntent.putExtra("fromReset", true);
            emailIntent.putExtra("fromSetting", true);
            startActivityForResult(emailIntent, emailRequest);
            return;
        } else if (id == ViewIds.shareLayout) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is the share message followed by a store listing link built from
            // this app's package name; the chooser lets the user pick the target app.
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(StringIds.shareMessage) + " http://play.google.com/store/apps/details?id=" + getPackageName());
            intent = Intent.createChooser(intent, getString(StringIds.shareVia));
        } else if (id == ViewIds.fingerprintLayout) {
            // Enrollment is checked again on each tap because it may have changed since setupViews
            // ran; without fingerprints the switch stays as it is and a toast explains why.
            if (!FingerprintHelper.hasEnrolledFingerprints(this)) {
                StorageUtils.showShortToastRes(this, StringIds.noFingerprintEnrolled);
                return;
            } else {
                fingerSwitch.setChecked(!fingerSwitch.isChecked());
                return;
            }
        } else if (id == ViewIds.faceDownLayout) {
            faceDownSwitch.setChecked(!faceDownSwitch.isChecked());
            return;
        } else if (id == ViewIds.placeDownLayout) {
            showPlaceDownLockDialog();
            return;
        } else if (id == ViewIds.decoyLayout) {
            intent = new Intent(this, DuplicateLockerActivity.class);
            // Started for a result so the decoy summary is read again when that screen closes.
            startActivityForResult(intent, duplicateLockerRequest);
            return;
        } else if (id == ViewIds.fakeIconLayout) {
            // Forwards the tap to the spinner, so tapping anywhere on the row opens the icon list.
            findViewById(ViewIds.fakeIconSpinner).performClick();
            return;
        } else {
            // Apart from the theme row, any unmatched id does nothing.
            if (id == ViewIds.themeLayout) {
                ThemeHelper.showThemePicker(this);
            }
            return;
        }

        // Reached only from the reset and share branches, which are the only ones that leave an
        // intent here.
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews and setupFakeIconSpinner look up their views.
        setContentView(LayoutIds.activityPreferences);
        setupViews();
        setupFakeIconSpinner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button finishes the screen; the item is still handed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViews() {
        setSupportActionBar(findViewById(ViewIds.toolbar));
        findViewById(ViewIds.resetPasswordLayout).setOnClickListener(this);
        findViewById(ViewIds.intervalLayout).setOnClickListener(this);
        findViewById(ViewIds.emailLayout).setOnClickListener(this);
        findViewById(ViewIds.nightModeLayout).setOnClickListener(this);
        findViewById(ViewIds.shareLayout).setOnClickListener(this);
        findViewById(ViewIds.instaUnlockLayout).setOnClickListener(this);
        findViewById(ViewIds.faceDownLayout).setOnClickListener(this);
        findViewById(ViewIds.placeDownLayout).setOnClickListener(this);
        findViewById(ViewIds.decoyLayout).setOnClickListener(this);
        findViewById(ViewIds.fakeIconLayout).setOnClickListener(this);
        findViewById(ViewIds.fingerprintLayout).setOnClickListener(this);
        findViewById(ViewIds.themeLayout).setOnClickListener(this);

        emailText = findViewById(ViewIds.emailText);
        // Falls back to the not-set label when no address is stored.
        emailText.setText(PrefsHelper.getString("regEmail", getString(StringIds.emailNotSet)));

        intervalText = findViewById(ViewIds.intervalText);
        // The interval is stored in seconds and defaults to 2, shown as "2 sec"; a stored 60 shows
        // as "60 sec" here, while the dialog labels it "1 min".
        intervalText.setText(String.format(Locale.getDefault(), "%d sec", PrefsHelper.getInt("interval", 2)));

        decoyText = findViewById(ViewIds.decoyText);
        decoyText.setText(PrefsHelper.getBoolean("decoy_locker", false) ? StringIds.enabled : StringIds.disabled);

        // Index 0 shows the close-app label. Index 2 shows the open-app label with the stored app
        // name. Any other value shows the URL prefix with the stored URL. A missing name or URL
        // appends an empty string.
        int placeDownIndex = PrefsHelper.getInt("placeDownLockIndex", 0);
        placeDownText = findViewById(ViewIds.placeDownText);
        placeDownText.setText(placeDownIndex == 0
                ? getResources().getString(StringIds.closeApp)
                : placeDownIndex == 2
                ? getResources().getString(StringIds.openApp) + " - " + PrefsHelper.getString("app_name", "")
                : getResources().getString(StringIds.openUrlPrefix) + PrefsHelper.getString("URL_Name", ""));

        nightModeSwitch = findViewById(ViewIds.nightModeSwitch);
        // Each switch gets its stored state before its listener is attached, so restoring a value
        // neither writes it back nor triggers side effects such as night mode or the face-down
        // detector.
        nightModeSwitch.setChecked(PrefsHelper.getBoolean("isNightMode", false));
        nightModeSwitch.setOnCheckedChangeListener(this);

        faceDownSwitch = findViewById(ViewIds.faceDownSwitch);
        faceDownSwitch.setChecked(PrefsHelper.getBoolean("faceDown",false));
        faceDownSwitch.setOnCheckedChangeListener(this);

        instaUnlockSwitch = findViewById(ViewIds.instaUnlockSwitch);
        instaUnlockSwitch.setChecked(PrefsHelper.getBoolean("instaUnlockEnabled",false));
        // Insta-unlock only stores its flag and has no other side effect, so it uses an inline
        // listener instead of onCheckedChanged.
        instaUnlockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PrefsHelper.putBoolean("instaUnlockEnabled",isChecked));

        fingerSwitch = findViewById(ViewIds.fingerprintSwitch);
        LinearLayout fingerLayout = findViewById(ViewIds.fingerprintLayout);
        // The fingerprint row is hidden without hardware and disabled without enrolled fingerprints
        if (FingerprintHelper.isHardwareDetected(this)) {
            // Only this branch attaches onCheckedChanged to the fingerprint switch and restores
            // its state; with no enrolled fingerprints the disabled switch keeps its layout
            // default.
            if (FingerprintHelper.hasEnrolledFingerprints(this)) {
                fingerLayout.setOnClickListener(this);
                fingerSwitch.setChecked(PrefsHelper.getBoolean("isFinger", false));
                fingerSwitch.setOnCheckedChangeListener(this);
            } else {
                fingerSwitch.setEnabled(false);
            }
        } else {
            fingerLayout.setVisibility(View.GONE);
        }
    }

    private void showIntervalDialog() {
        // Labels and stored seconds are matched by position.
        final CharSequence[] intervals = {"1 sec","2 sec","4 sec","8 sec","20 sec","40 sec","1 min"};
        new MaterialAlertDialogBuilder(this)
                .setTitle(StringIds.intervalTitle)
                .setItems(intervals,(dialog, which) -> {
                    intervalText.setText(intervals[which]);
                    // The seconds table lines up with the labels by index, so picking "1 min"
                    // (which = 6) stores 60; both arrays must be edited together.
                    int seconds = new int[]{1, 2, 4, 8, 20, 40, 60}[which];
                    PrefsHelper.putInt("interval", seconds);
                })
                .show();
    }

    private void showPlaceDownLockDialog() {
        String[] options = {getString(StringIds.closeApp),getString(StringIds.openWebsite)};
        // The stored choice is preselected in the list.
        int index = PrefsHelper.getInt("placeDownLockIndex",0);

        new MaterialAlertDialogBuilder(this)
                .setTitle(StringIds.placeDownTitle)
                .setSingleChoiceItems(options,index, (dialog, which) -> {
                    // Choosing close-app stores the CLS_APP marker and index 0 at once; choosing
                    // website leaves both writes to the URL dialog, so cancelling there keeps the
                    // previous choice.
                    if(which == 0){
                        PrefsHelper.putString("CloseAppIns","CLS_APP");
                        PrefsHelper.putInt("placeDownLockIndex",which);
                        placeDownText.setText(getResources().getString(StringIds.closeApp));
                    }else if(which == 1){
                        showUrlDialog();
                    }
                    // This dialog closes after either choice; the URL dialog opens as a separate
                    // window.
                    dialog.dismiss();
                }).show();
    }

    public void showUrlDialog() {
        View dialogView = StorageUtils.inflateLayout(this, LayoutIds.dialogUrl);

        final AppCompatEditText urlEditText = dialogView.findViewById(ViewIds.urlEditText);
        urlEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(StringIds.enterUrlTitle)
                .setView(dialogView)
                .setPositiveButton(StringIds.ok, null)
                .setNegativeButton(StringIds.cancel, null)
                .create();

        // Buttons are wired on show so an invalid URL keeps the dialog open
        dialog.setOnShowListener(dialogInterface -> {
            // Replacing the positive button's listener after show stops the default
            // close-on-click, so the dialog closes only when the input matches.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                String url = urlEditText.getEditableText().toString();
                if (Patterns.WEB_URL.matcher(url).matches()) {
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    dialog.dismiss();
                    // The URL is saved before index 1, and the summary is then rebuilt from the
                    // normalized URL.
                    PrefsHelper.putString("URL_Name",url);
                    PrefsHelper.putInt("placeDownLockIndex",1);
                    placeDownText.setText(getString(StringIds.openUrlPrefix).concat(url));
                } else {
                    // For invalid input only a toast is shown and the dialog stays open for
                    // editing.
                    StorageUtils.showShortToastRes(getApplicationContext(), StringIds.invalidUrl);
                }

            });

            // Cancel only closes the dialog; no preference is touched.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                dialog.dismiss();
            });
        });

        dialog.show();
    }

    /**
     * index picks one of the six aliases in list order, matching the spinner's icon order; an
     * index outside 0 to 5 makes get throw.
     */
    public void changeLauncherIcon(int index) {
        List<String> defaultAliases = Lists.newArrayList(
                "smart.calculator.gallerylock.CalculatorActivity",
                "smart.calculator.gallerylock.CalculatorActivity1",
                "smart.calculator.gallerylock.CalculatorActivity2",
                "smart.calculator.gallerylock.CalculatorActivity3",
                "smart.calculator.gallerylock.CalculatorActivity4",
                "smart.calculator.gallerylock.CalculatorActivity5"
        );
        // The chosen alias is enabled, the remaining ones are disabled
        String enabledAlias = defaultAliases.get(index);
        // remove returns the same alias as get above and leaves only the five aliases to disable;
        // the chosen one is saved under "cmpName".
        String chosenAlias = defaultAliases.remove(index);
        PrefsHelper.putString("cmpName",chosenAlias);

        IconChanger changer = new IconChanger.Builder(this)
                .setEnabledAlias(enabledAlias)
                .setDisabledAliases(defaultAliases)
                .setPackage(this.getPackageName())
                .build();
        // The alias switch is applied first, then the notice dialog is shown.
        changer.apply();
        showRestartDialog();
    }

    public void setupFakeIconSpinner(){
        // The stored index starts the spinner on the current icon.
        int currentIndex = PrefsHelper.getInt("fakeIconIndex",0);

        // Drawables are in the same order as the aliases in changeLauncherIcon, so spinner
        // position i selects alias i.
        ArrayList<Integer> fakeIconList = Lists.newArrayList(
                DrawableIds.fakeapp,
                DrawableIds.calculator_icon_1,
                DrawableIds.calculator_icon_2,
                DrawableIds.calculator_icon_3,
                DrawableIds.calculator_icon_4,
                DrawableIds.calculator_icon_5
        );

        Spinner spinner = findViewById(ViewIds.fakeIconSpinner);
        spinner.setAdapter(new IconTextAdapter(this,LayoutIds.spinnerIconItem,ViewIds.spinnerItemText,fakeIconList));
        // The selection is set before the listener is attached; if the spinner still reports this
        // initial selection, the index comparison below makes it a no-op.
        spinner.setSelection(currentIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int iconIndex, long id) {
                int existingIndex = PrefsHelper.getInt("fakeIconIndex",0);
                // Only a change from the stored index writes the new index and swaps the alias, so
                // choosing the current icon again leaves the launcher unchanged.
                if(iconIndex != existingIndex){
                    PrefsHelper.putInt("fakeIconIndex",iconIndex);
                    changeLauncherIcon(iconIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only a notice with an OK button that has no action; nothing is restarted from here.
     */
    public void showRestartDialog(){
        new MaterialAlertDialogBuilder(this)
                .setTitle(StringIds.iconChangedTitle)
                .setMessage(StringIds.iconChangedMessage)
                .setPositiveButton(StringIds.ok,null)
                .show();
    }
}
