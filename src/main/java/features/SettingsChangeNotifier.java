package features;

import androidx.lifecycle.MutableLiveData;

/**
 * Tells open screens that a setting changed (1 = night mode); they observe {@link #changes}.
 */
public class SettingsChangeNotifier {
    public static final MutableLiveData<Integer> changes = new MutableLiveData<>();

    public static void notifyChange(int what) {
        changes.postValue(what);
    }
}
