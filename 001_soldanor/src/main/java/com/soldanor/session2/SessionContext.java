package com.soldanor.session2;

/**
 * The context a session request runs in.
 */
public class SessionContext {

    /** The tag of the running context; never null. */
    public static String getTag() {
        return "";
    }
}
