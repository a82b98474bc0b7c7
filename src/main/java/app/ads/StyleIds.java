/*
 * Holds style ids in public, non-final static fields. Theme1 to Theme16, q and r are integer
 * literals; four further values are read from smart.calculator.gallerylock.R.style.
 */
package app.ads;

public abstract class StyleIds
{
	public static int Theme1 = 2132017163;
	/**
	 * The Theme literals rise in the string order of their names. Theme10 to Theme16 therefore sit
	 * between Theme1 and Theme2, and Theme2 is eight above Theme1.
	 */
	public static int Theme10 = 2132017164;
	public static int Theme11 = 2132017165;
	public static int Theme12 = 2132017166;
	public static int Theme13 = 2132017167;
	public static int Theme14 = 2132017168;
	public static int Theme15 = 2132017169;
	public static int Theme16 = 2132017170;
	public static int Theme2 = 2132017171;
	public static int Theme3 = 2132017172;
	public static int Theme4 = 2132017173;
	public static int Theme5 = 2132017174;
	public static int Theme6 = 2132017175;
	public static int Theme7 = 2132017176;
	public static int Theme8 = 2132017177;
	public static int Theme9 = 2132017178;
	public static int q = 2132017493;
	public static int r = 2132017612;
	public static int dialogTheme = smart.calculator.gallerylock.R.style.dialogTheme;
	public static int showcaseStyle = smart.calculator.gallerylock.R.style.showcaseStyle;
	public static int galleryTheme = smart.calculator.gallerylock.R.style.galleryTheme;
	public static int importDialogTheme = smart.calculator.gallerylock.R.style.importDialogTheme;
}
