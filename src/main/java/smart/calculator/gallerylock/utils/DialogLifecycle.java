/*
 * Lifecycle observer that, once the owning activity is destroyed, dismisses the countdown dialog,
 * passes its subscriptions to StorageUtils.disposeAll and stops observing. It registers itself
 * when constructed.
 */
package smart.calculator.gallerylock.utils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

class DialogLifecycle extends ScopedLifecycleObserver {
    final AlertDialog dialog;
    final io.reactivex.rxjava3.disposables.CompositeDisposable disposables;
    /**
     * Unregistering uses owner, while registering used lifecycleOwner; showCountdownDialog passes
     * the same activity for both.
     */
    final FragmentActivity owner;

    DialogLifecycle(FragmentActivity lifecycleOwner, AlertDialog dialog, io.reactivex.rxjava3.disposables.CompositeDisposable disposables, FragmentActivity owner) {
        super(lifecycleOwner);
        this.dialog = dialog;
        this.disposables = disposables;
        this.owner = owner;
    }

    @Override
    void onDestroy() {
        dialog.dismiss();
        StorageUtils.disposeAll(disposables);
        removeObserver(owner);
    }
}
