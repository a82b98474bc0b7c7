/*
 * Empty AppGlideModule subclass that changes none of Glide's default options.
 */
package smart.calculator.gallerylock.other;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideModule extends AppGlideModule {
}
