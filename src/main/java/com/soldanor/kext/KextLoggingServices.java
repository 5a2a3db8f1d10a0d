package com.soldanor.kext;

import com.soldanor.init.Logger;

/** Stand-in: no kernel extension is part of this build, so there is no logger for one. */
public final class KextLoggingServices {

    public static KextLogger getLogger(Logger logger) {
        return null;
    }
}
