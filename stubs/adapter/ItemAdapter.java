// Replacement for the list-adapter builder library (not served), under the name the media list uses.
package adapter;

import java.util.List;

public class ItemAdapter extends app.adapter.ItemAdapter {
    public static ItemAdapter create() {
        return new ItemAdapter();
    }

    public void updateData(List<?> list) {
        setItems(list);
    }
}
