// Stand-in for Fetch2's Request (not served): what to download and where to save it.
package download;

public class DownloadRequest {
    private final String url;
    private final String file;
    private int id;
    private int groupId;

    public DownloadRequest(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = (url + file).hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
