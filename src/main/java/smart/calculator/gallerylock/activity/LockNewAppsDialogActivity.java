package smart.calculator.gallerylock.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The prompt to lock newly installed apps. Only LockAgainHelper names it (its screens are exempt from
 * re-lock); nothing in the app starts it.
 */
public class LockNewAppsDialogActivity extends AppCompatActivity {
}
