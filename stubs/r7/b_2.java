// Stand-in for Fetch2's DefaultFetchNotificationManager (not served): posts no notifications here.
package r7;

import android.content.Context;

public abstract class b_2 {
    protected final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** getFetchInstanceForNamespace */
    public abstract g_2 a(String namespace);
}
