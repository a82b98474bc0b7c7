// Stand-in for Fetch2's Request under the name the browser uses (not served).
package app.download;

import download.DownloadRequest;

public class DownloadTask extends DownloadRequest {
    public DownloadTask(String url, String file) {
        super(url, file);
    }
}
