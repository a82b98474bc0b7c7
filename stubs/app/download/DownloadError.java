// Stand-in for Fetch2's Error (not served): why a download failed.
package app.download;

public class DownloadError {
    private final String message;

    public DownloadError(String message) {
        this.message = message;
    }
}
