/*
 * Gives a list view such as a GridView one round swatch per entry of a colour array, each 48 dp
 * square. A black ring marks every swatch whose colour equals the selected one. Item ids are
 * simply array positions.
 */
package smart.calculator.gallerylock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Round colour swatches for a GridView; the selected colour has a ring.
 */
public class ColorGridAdapter extends BaseAdapter {

    private final Context context;
    private final int[] colors;
    private final int selectedColor;

    public ColorGridAdapter(Context context, int[] colors, int selectedColor) {
        this.context = context;
        this.colors = colors;
        this.selectedColor = selectedColor;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, but its size and background are always set again below, so an
        // old ring never carries over.
        View swatch = convertView != null ? convertView : new View(context);
        // 48 dp in pixels: at density 2.0 the swatch is 96 px and the ring is 96 / 10 = 9 px wide.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colors[position]);
        // The match is on the exact ARGB value, so repeated colours in the array would all get the
        // ring.
        if (colors[position] == selectedColor) {
            circle.setStroke(size / 10, Color.BLACK);
        }
        swatch.setBackground(circle);
        return swatch;
    }
}
