// Stand-in for Fetch2's AbstractFetchListener (not served): told of each finished download.
package com.tonyodev.fetch2;

public abstract class AbstractFetchListener {
    public void onCompleted(Download download) {
    }
}
