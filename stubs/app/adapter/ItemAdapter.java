// Replacement for the list-adapter builder library (not served): p7.AdapterBuilder under the names the browser uses.
package app.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import p7.AdapterBuilder;

public class ItemAdapter extends AdapterBuilder {

    public interface Binder<T> {
        void bind(T item, ItemHolder holder);
    }

    public static ItemAdapter create() {
        return new ItemAdapter();
    }

    public <T> ItemAdapter register(int layout, Class<T> itemClass, Binder<T> binder) {
        bind(layout, itemClass, (item, holder) -> binder.bind(item, (ItemHolder) holder));
        return this;
    }

    public ItemAdapter attachTo(RecyclerView recyclerView) {
        super.attachTo(recyclerView);
        return this;
    }

    public void setItems(List<?> list) {
        submit(list);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(super.onCreateViewHolder(parent, viewType).itemView);
    }
}
