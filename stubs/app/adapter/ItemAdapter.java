// Replacement for the list-adapter builder library (not served): one layout per item class, bound by a lambda.
package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<Binder<Object>> binders = new ArrayList<>();
    private List<?> data = new ArrayList<>();

    public interface Binder<T> {
        void bind(T item, ItemHolder holder);
    }

    public static ItemAdapter create() {
        return new ItemAdapter();
    }

    @SuppressWarnings("unchecked")
    public <T> ItemAdapter register(int layout, Class<T> itemClass, Binder<T> binder) {
        classes.add(itemClass);
        layouts.add(layout);
        binders.add((Binder<Object>) binder);
        return this;
    }

    public ItemAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    /** Keeps the list itself, so a caller may change it and call notifyDataSetChanged. */
    public ItemAdapter updateData(List<?> list) {
        data = list;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        for (int i = 0; i < classes.size(); i++)
            if (classes.get(i).isInstance(item)) return i;
        throw new IllegalStateException("No layout bound for " + item.getClass());
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        binders.get(holder.getItemViewType()).bind(data.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
