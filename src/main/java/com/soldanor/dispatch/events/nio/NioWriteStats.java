package com.soldanor.dispatch.events.nio;

/**
 * Figures of the NIO write selectors.
 */
public interface NioWriteStats {

    /**
     * @return the write queue figures as of now
     */
    NioWriteSnapshot takeSnapshot();

    /**
     * @return the number of selectors currently writing
     */
    int getActiveSelectors();
}
