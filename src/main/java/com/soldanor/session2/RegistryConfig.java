package com.soldanor.session2;

/**
 * The settings of the table of live sessions (times in ms); their keys are hidden, so these defaults hold.
 */
public class RegistryConfig {

    public long idSeed;

    public int idCacheSize;

    public long closeTimeout;

    public long releaseDelay;

    public long idleDelay;

    public boolean validateIds;
}
