/*
 * Holds four integer literals, a to d, then four values read from
 * smart.calculator.gallerylock.R.menu. MEDIA_MENU reads menu_media_picker.
 */
package app.ads;

public abstract class MenuIds
{
	public static int a = 2131689472;
	public static int b = 2131689473;
	public static int c = 2131689474;
	public static int d = 2131689475;
	public static int menuMain = smart.calculator.gallerylock.R.menu.menu_main;
	public static int menuViewCollection = smart.calculator.gallerylock.R.menu.menu_view_collection;
	public static int picture_expand = smart.calculator.gallerylock.R.menu.picture_expand;
	public static int MEDIA_MENU = smart.calculator.gallerylock.R.menu.menu_media_picker;
}
