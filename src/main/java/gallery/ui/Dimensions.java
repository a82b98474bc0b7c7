/*
 * Mutable holder of an integer width and height, both public.
 */
package gallery.ui;

public class Dimensions {
    public int width, height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
