package com.soldanor.core;

import java.lang.management.ManagementFactory;

/**
 * Threads of the running JVM.
 */
public class JvmThreads {

    /**
     * @return the number of live threads, daemon ones included
     */
    public static int count() {
        return ManagementFactory.getThreadMXBean().getThreadCount();
    }
}
