/*
 * Key and position are the same number, 7 to 7L and back; SCOPE_MAPPED lets the tracker map any
 * position, not only visible rows.
 */
package selection;

import androidx.recyclerview.selection.ItemKeyProvider;

/**
 * Selection keys are the adapter positions as longs.
 */
public class MediaKeyProvider extends ItemKeyProvider<Long> {
    public MediaKeyProvider() {
        super(SCOPE_MAPPED);
    }

    @Override
    public Long getKey(int position) {
        return (long) position;
    }

    @Override
    public int getPosition(Long key) {
        return key.intValue();
    }
}
