// Stand-in for the Play in-app review service (not rebuilt): the flow completes without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), true);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null, true);
    }
}
