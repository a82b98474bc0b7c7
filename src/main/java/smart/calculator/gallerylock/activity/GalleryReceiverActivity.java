/*
 * A secure screen with no behavior beyond what BaseSecureActivity provides.
 */
package smart.calculator.gallerylock.activity;

public class GalleryReceiverActivity extends BaseSecureActivity {
}
