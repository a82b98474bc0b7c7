package smart.calculator.gallerylock.activity;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * A secure screen with a toolbar whose up arrow sends android.R.id.home.
 */
public abstract class BaseActivity extends BaseSecureActivity {

    public void setupToolbar(MaterialToolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
