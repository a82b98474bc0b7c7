/*
 * Holds drawable ids in public, non-final static int fields: integer literals first, then values
 * read from smart.calculator.gallerylock.R.drawable when the class initialises. Several R-backed
 * fields read the same drawable. They start out equal, but reassigning one leaves the others
 * unchanged.
 */
package app.ads;

public abstract class DrawableIds
{
	/**
	 * The literals a to v rise in declaration order. ic_add, ic_site, ic_reload and ic_stop sit
	 * among them in the same ascending order.
	 */
	public static int a = 2131230843;
	public static int b = 2131230844;
	public static int c = 2131230875;
	public static int d = 2131230911;
	public static int e = 2131230914;
	public static int f = 2131230915;
	public static int ic_add = 2131230995;
	public static int h = 2131230999;
	public static int i = 2131231000;
	public static int j = 2131231001;
	public static int k = 2131231002;
	public static int l = 2131231003;
	public static int m = 2131231004;
	public static int n = 2131231005;
	public static int o = 2131231006;
	public static int ic_site = 2131231020;
	public static int ic_reload = 2131231024;
	public static int ic_stop = 2131231033;
	public static int s = 2131231038;
	public static int t = 2131231154;
	public static int u = 2131231185;
	public static int v = 2131231186;
	/**
	 * imagePlaceholder, image_placeholder and IMAGE_PLACEHOLDER all read
	 * R.drawable.image_placeholder. videoPlaceholder and VIDEO_PLACEHOLDER both read
	 * video_placeholder.
	 */
	public static int imagePlaceholder = smart.calculator.gallerylock.R.drawable.image_placeholder;
	public static int videoPlaceholder = smart.calculator.gallerylock.R.drawable.video_placeholder;
	public static int icCapturePhoto = smart.calculator.gallerylock.R.drawable.ic_capture_photo;
	public static int icCaptureVideo = smart.calculator.gallerylock.R.drawable.ic_capture_video;
	public static int icNewImageFolder = smart.calculator.gallerylock.R.drawable.ic_new_image_folder;
	public static int icNewVideoFolder = smart.calculator.gallerylock.R.drawable.ic_new_video_folder;
	public static int image_placeholder = smart.calculator.gallerylock.R.drawable.image_placeholder;
	public static int IMAGE_PLACEHOLDER = smart.calculator.gallerylock.R.drawable.image_placeholder;
	public static int VIDEO_PLACEHOLDER = smart.calculator.gallerylock.R.drawable.video_placeholder;
	/**
	 * calculator_icon_1 to calculator_icon_5 each read the drawable of the same name, as do
	 * fakeapp and password_dot below.
	 */
	public static int calculator_icon_1 = smart.calculator.gallerylock.R.drawable.calculator_icon_1;
	public static int calculator_icon_2 = smart.calculator.gallerylock.R.drawable.calculator_icon_2;
	public static int calculator_icon_3 = smart.calculator.gallerylock.R.drawable.calculator_icon_3;
	public static int calculator_icon_4 = smart.calculator.gallerylock.R.drawable.calculator_icon_4;
	public static int calculator_icon_5 = smart.calculator.gallerylock.R.drawable.calculator_icon_5;
	public static int fakeapp = smart.calculator.gallerylock.R.drawable.fakeapp;
	public static int password_dot = smart.calculator.gallerylock.R.drawable.password_dot;
}
