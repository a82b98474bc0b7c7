// Stand-in for the Play in-app review service (not rebuilt): the review manager factory.
package com.google.android.play.core.review;

import android.content.Context;

public abstract class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
