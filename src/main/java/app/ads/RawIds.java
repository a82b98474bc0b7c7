/*
 * Holds one integer literal, a, and dialogAnimation, read from R.raw.dialog_animation.
 */
package app.ads;

import smart.calculator.gallerylock.R;

public abstract class RawIds
{
	public static int a = 2131886080;
	public static int dialogAnimation = R.raw.dialog_animation;
}
