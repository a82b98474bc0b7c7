// Stand-in for Fetch2's Download (not served): a finished request.
package download;

public class Download {
    private final DownloadRequest request;

    public Download(DownloadRequest request) {
        this.request = request;
    }
}
