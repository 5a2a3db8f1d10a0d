package com.soldanor.kext.providers;

/** Stand-in: the adapter configuration a kernel extension would supply; not part of this build. */
public interface KextProviderConfHelper {
}
