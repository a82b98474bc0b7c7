package app.ads;

/**
 * Holds a single id read by field name.
 */
public abstract class RawIds
{
	public static int a = 2131886080;
}
