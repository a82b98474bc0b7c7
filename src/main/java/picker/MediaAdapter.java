/*
 * The adapter keeps the bucket's items and a SelectionTracker set after construction.
 * onBindViewHolder shows the check mark from the tracker's state for the row's position. Each
 * Holder's click toggles that same position key, so keys line up with MediaKeyProvider's
 * position-as-key mapping.
 */
package picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.ads.DrawableIds;
import app.ads.LayoutIds;
import app.ads.ViewIds;
import base.SelectableViewHolder;
import model.MediaType;

/**
 * The import picker's grid of one bucket: a thumbnail and a check mark per item. Keys are the
 * positions; a tap picks or unpicks an item.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {
    private final Context context;
    private final List items;
    private final MediaType mediaType;
    private SelectionTracker<Long> selectionTracker;

    public MediaAdapter(Context context, List items, MediaType mediaType, boolean fromSdCard) {
        this.context = context;
        this.items = items;
        this.mediaType = mediaType;
    }

    public void setSelectionTracker(SelectionTracker<Long> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.pickerItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // items is a raw List, so each element must be a picker MediaItem or this cast throws.
        MediaItem item = (MediaItem) items.get(position);
        // Before setSelectionTracker no row shows as picked; the check mark is set only here, so
        // it changes on screen only when the row is rebound.
        boolean picked = selectionTracker != null && selectionTracker.isSelected((long) position);
        holder.checkMark.setVisibility(picked ? View.VISIBLE : View.GONE);
        // The placeholder follows the adapter's media type, not the item's.
        Glide.with(context).load(item.mediaUri).centerCrop()
                .placeholder(mediaType == MediaType.VIDEO ? DrawableIds.videoPlaceholder : DrawableIds.imagePlaceholder)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends SelectableViewHolder {
        final ImageView thumbnail;
        final View checkMark;

        Holder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.thumbnail);
            checkMark = itemView.findViewById(ViewIds.checkMark);
            itemView.setOnClickListener(v -> toggle());
        }

        private void toggle() {
            // getBindingAdapterPosition is -1 while the row is detached or its position is
            // pending, which the key < 0 test catches, as it does taps before a tracker is set.
            long key = getBindingAdapterPosition();
            if (selectionTracker == null || key < 0) return;
            if (selectionTracker.isSelected(key)) selectionTracker.deselect(key);
            else selectionTracker.select(key);
        }
    }
}
