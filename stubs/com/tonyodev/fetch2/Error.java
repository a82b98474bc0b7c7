// Stand-in for Fetch2's Error (not served): why a download failed.
package com.tonyodev.fetch2;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }
}
