package com.soldanor.jmx;

import com.soldanor.metrics.Sampler;
import com.soldanor.scheduling.DefaultBranch;

/**
 * The delay figure of a branch.
 */
class SamplingTask extends Sampler {

    SamplingTask(Load load, DefaultBranch branch) {
    }

    @Override
    public long sample() {
        // A branch reports its delays only to its listener and exposes none to read.
        return 0;
    }
}
