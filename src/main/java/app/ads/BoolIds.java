/*
 * Holds four integer literals, a to d, in public, non-final static fields.
 */
package app.ads;

public abstract class BoolIds
{
	public static int a = 2130968834;
	public static int b = 2130968839;
	public static int c = 2130968866;
	public static int d = 2130969625;
}
