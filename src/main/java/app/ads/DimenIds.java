/*
 * Holds nine integer literals, a to i, in public, non-final static fields; none of them is read
 * from R.
 */
package app.ads;

public abstract class DimenIds
{
	public static int a = 2131165368;
	public static int b = 2131165369;
	public static int c = 2131165383;
	public static int d = 2131166022;
	public static int e = 2131166023;
	public static int f = 2131166024;
	public static int g = 2131166025;
	public static int h = 2131166026;
	public static int i = 2131166027;
}
