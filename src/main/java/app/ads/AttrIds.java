/*
 * Holds public, non-final static int fields: the literals a to q, with item_click among them, then
 * values read from R, almost all of them from R.anim. R here is the imported
 * smart.calculator.gallerylock.R, so the short and fully qualified references name the same class.
 */
package app.ads;

import smart.calculator.gallerylock.R;

public abstract class AttrIds
{
	public static int a = 2130771980;
	public static int b = 2130771993;
	public static int c = 2130771998;
	public static int d = 2130771999;
	public static int e = 2130772000;
	public static int f = 2130772001;
	public static int g = 2130772002;
	public static int h = 2130772003;
	public static int i = 2130772004;
	public static int j = 2130772005;
	public static int k = 2130772006;
	public static int l = 2130772008;
	public static int item_click = 2130772024;
	public static int n = 2130772025;
	public static int o = 2130772026;
	public static int p = 2130772027;
	public static int q = 2130772028;
	public static int confirmAnimation = smart.calculator.gallerylock.R.anim.confirmAnimation;
	public static int level_out_bottom = smart.calculator.gallerylock.R.anim.level_out_bottom;
	public static int mismatchAnimation = smart.calculator.gallerylock.R.anim.mismatchAnimation;
	public static int shake = smart.calculator.gallerylock.R.anim.shake;
	public static int inputAnimation = R.anim.input_animation;
	public static int picture_enter = R.anim.picture_enter;
	public static int picture_exit = R.anim.picture_exit;
	public static int drag_dismiss = R.anim.drag_dismiss;
	/**
	 * exitTransition and SLIDE_OUT both read R.anim.exit_transition, so they start with the same
	 * value, but reassigning one leaves the other unchanged.
	 */
	public static int exitTransition = R.anim.exit_transition;
	/**
	 * primaryColor is the only field here read from R.attr, taking colorPrimary.
	 */
	public static int primaryColor = R.attr.colorPrimary;
	public static int SLIDE_OUT = R.anim.exit_transition;
}
