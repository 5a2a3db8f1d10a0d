package com.soldanor.jmx;

import com.soldanor.dispatch.events.nio.NioWriteStats;
import com.soldanor.metrics.Sampler;

/**
 * Reads the selectors of a selector pool.
 */
class SelectorTask extends Sampler {

    private final NioWriteStats selectorPool;

    SelectorTask(Load load, NioWriteStats selectorPool) {
        this.selectorPool = selectorPool;
    }

    @Override
    public long sample() {
        return this.selectorPool.getActiveSelectors();
    }
}
