// Replacement for androidx.recyclerview:recyclerview-selection (not served): the key type of a selection.
package androidx.recyclerview.selection;

public class StorageStrategy<K> {
    private StorageStrategy() {
    }

    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<>();
    }
}
