/*
 * Holds color ids as integer literals in public, non-final static fields; none of them is read
 * from R.
 */
package app.ads;

public abstract class ColorIds
{
	public static int a = 2131099681;
	public static int themeColor1 = 2131099716;
	/**
	 * Values rise in declaration order, which is the string order of the names. themeColor10 to
	 * themeColor16 follow themeColor1, so themeColor2 is 2131099724, eight above themeColor1.
	 */
	public static int themeColor10 = 2131099717;
	public static int themeColor11 = 2131099718;
	public static int themeColor12 = 2131099719;
	public static int themeColor13 = 2131099720;
	public static int themeColor14 = 2131099721;
	public static int themeColor15 = 2131099722;
	public static int themeColor16 = 2131099723;
	public static int themeColor2 = 2131099724;
	public static int themeColor3 = 2131099725;
	public static int themeColor4 = 2131099726;
	public static int themeColor5 = 2131099727;
	public static int themeColor6 = 2131099728;
	public static int themeColor7 = 2131099729;
	public static int themeColor8 = 2131099730;
	public static int themeColor9 = 2131099731;
	public static int r = 2131100475;
	public static int s = 2131100476;
	public static int t = 2131100477;
}
