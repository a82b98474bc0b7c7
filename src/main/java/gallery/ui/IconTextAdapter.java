/*
 * Supplies spinner rows that pair an icon resource with a fixed display name, using the same
 * layout for the closed view and the drop-down list. Each position indexes both the icon list and
 * the six-entry name array, so the icon list must hold at most six Integer resource ids.
 */
package gallery.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.google.android.material.textview.MaterialTextView;

import app.ads.ViewIds;

import java.util.ArrayList;

public class IconTextAdapter extends ArrayAdapter {

    private final Activity activity;
    private final ArrayList                     icons;
    private final String[]                      names;
    private final int                           layoutResId;

    public IconTextAdapter(Activity activity, int layoutResId, int textViewResId, ArrayList iconResIds) {
        super(activity, textViewResId, iconResIds);
        this.activity = activity;
        this.icons    = iconResIds;
        this.layoutResId = layoutResId;
        names = new String[]{ "Calculator", "Clock", "Notes", "Radio", "Whether", "Calculator2" };
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused; each icons entry is
        // cast to Integer, so any other type throws ClassCastException.
        View view = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        ((ImageView)view.findViewById(ViewIds.iconImage)).setImageResource((Integer) icons.get(position));
        ((MaterialTextView)view.findViewById(ViewIds.iconName)).setText(names[position]);
        return view;
    }
}
