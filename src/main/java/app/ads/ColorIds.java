package app.ads;

/**
 * Ids are read by field name and sit in ascending value order, with a gap before r.
 */
public abstract class ColorIds
{
	public static int a = 2131099681;
	public static int b = 2131099716;
	public static int c = 2131099717;
	public static int d = 2131099718;
	public static int e = 2131099719;
	public static int f = 2131099720;
	public static int g = 2131099721;
	public static int h = 2131099722;
	public static int i = 2131099723;
	public static int j = 2131099724;
	public static int k = 2131099725;
	public static int l = 2131099726;
	public static int m = 2131099727;
	public static int n = 2131099728;
	public static int o = 2131099729;
	public static int p = 2131099730;
	public static int q = 2131099731;
	public static int r = 2131100475;
	public static int s = 2131100476;
	public static int t = 2131100477;
}
