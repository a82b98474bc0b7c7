/*
 * Declares no members of its own, so it behaves as BaseSecureActivity does.
 */
package smart.calculator.gallerylock.activity;

public class MSActivity extends BaseSecureActivity {
}
