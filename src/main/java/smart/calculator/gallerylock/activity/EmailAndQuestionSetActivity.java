package smart.calculator.gallerylock.activity;

import android.os.Bundle;

import app.lock.fragment.EmailRecoveryFragment;

import smart.calculator.gallerylock.R;

/**
 * Hosts the recovery email step and then the security question step. The email fragment sets the
 * result (extra "email") that PreferencesActivity shows.
 */
public class EmailAndQuestionSetActivity extends BaseSecureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_question_set);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new EmailRecoveryFragment())
                    .commit();
        }
    }
}
