package com.soldanor.request;

import java.util.Date;

/**
 * The times static content is dated with.
 */
public class Times {

    /** When the content last changed: the content is taken as it was when the server started. */
    public static final Date lastModified = new Date();
}
