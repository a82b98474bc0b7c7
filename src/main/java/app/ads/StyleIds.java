package app.ads;

/**
 * Ids are read by field name and sit in ascending value order, with jumps before q and r.
 */
public abstract class StyleIds
{
	public static int a = 2132017163;
	public static int b = 2132017164;
	public static int c = 2132017165;
	public static int d = 2132017166;
	public static int e = 2132017167;
	public static int f = 2132017168;
	public static int g = 2132017169;
	public static int h = 2132017170;
	public static int i = 2132017171;
	public static int j = 2132017172;
	public static int k = 2132017173;
	public static int l = 2132017174;
	public static int m = 2132017175;
	public static int n = 2132017176;
	public static int o = 2132017177;
	public static int p = 2132017178;
	public static int q = 2132017493;
	public static int r = 2132017612;
	public static int dialogTheme = smart.calculator.gallerylock.R.style.dialogTheme;
	public static int showcaseStyle = smart.calculator.gallerylock.R.style.showcaseStyle;
	public static int galleryTheme = smart.calculator.gallerylock.R.style.galleryTheme;
	public static int importDialogTheme = smart.calculator.gallerylock.R.style.importDialogTheme;
}
