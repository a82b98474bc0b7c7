/*
 * Holds two integer literals, a and b, and the imageExtensions and videoExtensions ids read from
 * R.array.
 */
package app.ads;

import smart.calculator.gallerylock.R;

public abstract class ArrayIds
{
	public static int a = 2130903041;
	public static int b = 2130903042;
	public static int imageExtensions = R.array.imageExtensions;
	public static int videoExtensions = R.array.videoExtensions;
}
