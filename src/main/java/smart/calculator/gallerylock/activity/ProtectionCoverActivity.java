/*
 * Lets the user pick between no cover and a fake cover, stored as the "isFakeCover" preference.
 * Tapping the force-close option opens ProtectionCoverValidationActivity for a result, and that
 * activity is what turns the preference on. When it returns RESULT_OK, this screen shows a toast
 * and refreshes its ticks. Tapping the no-cover option turns the preference off at once.
 * updateCoverViews reads the preference and shows one of the two tick marks, so it runs on create
 * and after every change.
 */
package smart.calculator.gallerylock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import smart.calculator.gallerylock.AdHelper;
import smart.calculator.gallerylock.R;
import smart.calculator.gallerylock.utils.AppUtils;
import smart.calculator.gallerylock.utils.Prefs;
import smart.calculator.gallerylock.utils.StorageUtils;

public class ProtectionCoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows exactly one tick, because both visibilities come from the same preference read.
     */
    private void updateCoverViews() {
        boolean isFakeCover =Prefs.getBoolean("isFakeCover", false);
        findViewById(R.id.tickForceClose).setVisibility(isFakeCover ? View.VISIBLE : View.GONE);
        findViewById(R.id.tickNoCover).setVisibility(isFakeCover ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled validation leaves the preference and the ticks as they were.
        if (resultCode == RESULT_OK) {
            StorageUtils.showShortToastRes(this, R.string.fake_cover_has_been_set);
            updateCoverViews();
        }
    }

    @Override
    public void onClick(View v) {
        boolean isForceClose = true;
        // Only two views are registered in onCreate, so any id other than ivForceClose means the
        // no-cover option.
        if (v.getId() != R.id.ivForceClose) {
            isForceClose = false;
        }
        if (isForceClose) {
            // The preference is not written here; the validation screen sets it before returning
            // RESULT_OK.
            startActivityForResult(new Intent(this, ProtectionCoverValidationActivity.class), 131);
            return;
        }
        Prefs.putBoolean("isFakeCover", false);
        StorageUtils.showShortToastRes(this, R.string.fake_cover_disabled);
        updateCoverViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_protection_cover);
        setupToolbar(findViewById(R.id.toolbar));
        findViewById(R.id.ivNoCover).setOnClickListener(this);
        findViewById(R.id.ivForceClose).setOnClickListener(this);
        AdHelper.showBanner(this, findViewById(R.id.adLayout));
        updateCoverViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
