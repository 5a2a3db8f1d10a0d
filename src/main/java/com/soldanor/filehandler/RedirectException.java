package com.soldanor.filehandler;

/**
 * The requested path is served at another location.
 */
public class RedirectException extends Exception {

    private final String location;

    public RedirectException(String location) {
        super(location);
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
