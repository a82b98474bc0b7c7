// Stand-in for Fetch2's AbstractFetchListener (not served): told of each finished download.
package download;

public abstract class DownloadListener {
    public void onCompleted(Download download) {
    }
}
