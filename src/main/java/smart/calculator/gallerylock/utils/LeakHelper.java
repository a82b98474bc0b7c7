package smart.calculator.gallerylock.utils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Observes an activity's lifecycle so that subclasses can release resources when it ends.
 */
public abstract class LeakHelper implements LifecycleObserver {

    /**
     * Registers in the constructor, so creating an instance is enough to observe. Subclasses call
     * detach to unregister.
     */
    public LeakHelper(FragmentActivity appCompatActivity) {
        appCompatActivity.getLifecycle().addObserver(this);
    }

    void detach(FragmentActivity appCompatActivity) {
        appCompatActivity.getLifecycle().removeObserver(this);
    }

    /**
     * Empty hooks for subclasses to override. The shown subclasses use only onDestroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {

    }


}
