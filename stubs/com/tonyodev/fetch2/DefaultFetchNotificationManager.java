// Stand-in for Fetch2's DefaultFetchNotificationManager (not served): posts no notifications here.
package com.tonyodev.fetch2;

import android.content.Context;

public abstract class DefaultFetchNotificationManager {
    protected final Context context;

    public DefaultFetchNotificationManager(Context context) {
        this.context = context;
    }

    public abstract Fetch getFetchInstanceForNamespace(String namespace);
}
