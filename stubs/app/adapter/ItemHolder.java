// Replacement for the list-adapter builder library (not served): p7.ItemHolder with the setter names the media list uses.
package app.adapter;

import android.view.View;

import androidx.annotation.NonNull;

public class ItemHolder extends p7.ItemHolder {
    public ItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        return getView(id);
    }

    public ItemHolder text(int id, CharSequence text) {
        setText(id, text);
        return this;
    }

    public ItemHolder visibility(int id, int visibility) {
        setVisibility(id, visibility);
        return this;
    }

    public ItemHolder clicked(int id, View.OnClickListener listener) {
        setOnClick(id, listener);
        return this;
    }
}
