package com.soldanor.logback_bridge;

/**
 * Singleton holding the configured Soldanor conf dir for the relative file appender.
 */
public class RelativeFileAppenderBridge {
    
    private static RelativeFileAppenderBridge instance = new RelativeFileAppenderBridge();
    
    /** Internal variable: the configured conf dir */
    private volatile String lsConfDir;
    
    /** Retrieves the instance */
    public static RelativeFileAppenderBridge getMyInstance() {
        return instance;
    }
    
    /** Conf dir getter */
    public String getLsConfDir() {
        // Returns null until setLsConfDir is called. The volatile field makes a value set at
        // startup visible to appender threads.
        return lsConfDir;
    }
    
    /** Conf dir setter */
    public void setLsConfDir(String confDir) {
        lsConfDir = confDir;
    }
}
