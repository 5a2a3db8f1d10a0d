package com.soldanor.kext;

/** Stand-in: the logger handed to a kernel extension, which is not part of this build. */
public interface KextLogger {
}
