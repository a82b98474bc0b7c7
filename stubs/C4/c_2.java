// Stand-in for the Play in-app review service (not rebuilt): the flow completes without showing anything.
package C4;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class c_2 {
    /** requestReviewFlow */
    public Task<b_2> a() {
        return new Task<>(new b_2(), true);
    }

    /** launchReviewFlow */
    public Task<Void> b(Activity activity, b_2 reviewInfo) {
        return new Task<>(null, true);
    }
}
