// Stand-in for Fetch2's Request (not served): what to download and where to save it.
package com.tonyodev.fetch2;

public class Request {
    private final String url;
    private final String file;
    private int id;
    private int groupId;

    public Request(String url, String file) {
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
