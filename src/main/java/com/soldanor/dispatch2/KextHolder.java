package com.soldanor.dispatch2;

import com.soldanor.kext.KextLogger;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.kext.providers.KextProviderConfHelper;

import java.util.Properties;

/**
 * Stand-in: holds the kernel extension, if one is loaded. None is part of this
 * build, so the field stays null and the paths that use one are off.
 */
public abstract class KextHolder {

    public static KextHolder kext;

    public abstract KextProviderConfHelper getProviderConfHelper(Properties config, KextLogger logger);

    public abstract KextMonitorFactory getMonitorFactory();
}
