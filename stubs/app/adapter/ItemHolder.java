// Replacement for the list-adapter builder library (not served): the view holder with chained setters.
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemHolder extends RecyclerView.ViewHolder {
    public ItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public View findViewById(int id) {
        return getView(id);
    }

    public ItemHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public ItemHolder text(int id, CharSequence text) {
        return setText(id, text);
    }

    public ItemHolder visibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public ItemHolder clicked(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
