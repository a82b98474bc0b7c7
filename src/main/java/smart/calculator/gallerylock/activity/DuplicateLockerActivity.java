package smart.calculator.gallerylock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.utils.PrefsHelper;

/**
 * Decoy vault settings. The switch stores "decoy_locker"; the PIN row gets a new decoy PIN from
 * PasswordStartOverActivity and stores it as "fakePass". The calculator opens the decoy vault with
 * that PIN while the switch is on.
 */
public class DuplicateLockerActivity extends BaseActivity {
    private final int decoyPinRequest = 0xa3;
    private MaterialTextView decoyPinText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_locker);
        setupToolbar(findViewById(R.id.toolbar));

        SwitchMaterial decoySwitch = findViewById(R.id.decoySwitch);
        decoySwitch.setChecked(PrefsHelper.getBoolean("decoy_locker", false));
        decoySwitch.setOnCheckedChangeListener((button, isChecked) -> PrefsHelper.putBoolean("decoy_locker", isChecked));

        decoyPinText = findViewById(R.id.decoyPinText);
        showDecoyPin();
        findViewById(R.id.decoyPinLayout).setOnClickListener(v -> {
            Intent intent = new Intent(this, PasswordStartOverActivity.class);
            intent.putExtra("fromDecoyLocker", true);
            startActivityForResult(intent, decoyPinRequest);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == decoyPinRequest && resultCode == RESULT_OK && data != null) {
            PrefsHelper.putString("fakePass", data.getStringExtra("fakePass"));
            showDecoyPin();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDecoyPin() {
        // "4321" is the decoy PIN the calculator accepts until one is set here.
        decoyPinText.setText(getString(R.string.decoy_pin_format, PrefsHelper.getString("fakePass", "4321")));
    }
}
