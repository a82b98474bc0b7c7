/*
 * Base lifecycle observer that registers itself on an activity's lifecycle as soon as it is
 * constructed, so creating a subclass instance is enough to start receiving events. Subclasses
 * override the empty, package-private hooks they need and call removeObserver to stop.
 */
package smart.calculator.gallerylock.utils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public abstract class ScopedLifecycleObserver implements LifecycleObserver {

    void removeObserver(FragmentActivity owner) {
        owner.getLifecycle().removeObserver(this);
    }

    public ScopedLifecycleObserver(FragmentActivity lifecycleOwner) {
        // An observer added to a lifecycle that is already past creation is first brought up to
        // the current state, so the earlier hooks fire right away.
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {

    }
}
