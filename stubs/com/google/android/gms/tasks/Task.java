// Stand-in for Google Play services' Task (not served): a task that is already complete.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Here listeners run at once; Play services posts them to the main thread.
 */
public class Task<T> {
    private final T result;
    private final boolean successful;

    public Task(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        activity.runOnUiThread(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
