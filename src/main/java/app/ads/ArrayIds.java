package app.ads;

/**
 * Ids are read by field name, in ascending value order.
 */
public abstract class ArrayIds
{
	public static int a = 2130903041;
	public static int b = 2130903042;
}
