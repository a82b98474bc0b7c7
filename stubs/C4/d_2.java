// Stand-in for the Play in-app review service (not rebuilt): the review manager factory.
package C4;

import android.content.Context;

public abstract class d_2 {
    /** create */
    public static c_2 a(Context context) {
        return new c_2();
    }
}
