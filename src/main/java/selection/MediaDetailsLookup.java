/*
 * The selection tracker calls getItemDetails with each touch. The row under the touch point
 * supplies its own position and key, while empty space or other holder types give null, so no
 * selection starts there.
 */
package selection;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

import base.SelectableViewHolder;

/**
 * The details of the row under a touch, when that row is a SelectableViewHolder.
 */
public class MediaDetailsLookup extends ItemDetailsLookup<Long> {
    private final RecyclerView recyclerView;

    public MediaDetailsLookup(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public ItemDetails<Long> getItemDetails(MotionEvent e) {
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view == null) return null;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        return holder instanceof SelectableViewHolder ? ((SelectableViewHolder) holder).getItemDetails() : null;
    }
}
