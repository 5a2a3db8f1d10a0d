package com.soldanor.adapters.loader;

import com.soldanor.kext.providers.KextProviderConfHelper;

/**
 * Reads the adapter sets through a kernel extension's helper; no kernel extension is
 * part of this build, so this reads as the default source does.
 */
public class HelperConfigSource extends DefaultConfigSource {

    public HelperConfigSource(KextProviderConfHelper helper) {
        super(null, null);
    }
}
