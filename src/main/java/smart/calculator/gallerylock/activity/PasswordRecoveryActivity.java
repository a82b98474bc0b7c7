package smart.calculator.gallerylock.activity;

/**
 * Lets the owner prove who they are and set a new PIN.
 */
public class PasswordRecoveryActivity extends BaseSecureActivity {
    public static boolean isActive;
}
