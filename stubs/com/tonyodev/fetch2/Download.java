// Stand-in for Fetch2's Download (not served): a finished request.
package com.tonyodev.fetch2;

public class Download {
    private final Request request;

    public Download(Request request) {
        this.request = request;
    }
}
