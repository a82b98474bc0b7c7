package base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that the selection tracker can select: it gives its position and key, by default the
 * position itself.
 */
public abstract class SelectableViewHolder extends RecyclerView.ViewHolder {
    public SelectableViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public ItemDetailsLookup.ItemDetails<Long> getItemDetails() {
        return new ItemDetailsLookup.ItemDetails<Long>() {
            @Override
            public int getPosition() {
                return getBindingAdapterPosition();
            }

            @Override
            public Long getSelectionKey() {
                return (long) getBindingAdapterPosition();
            }
        };
    }
}
