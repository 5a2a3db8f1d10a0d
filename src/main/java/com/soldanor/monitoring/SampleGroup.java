package com.soldanor.monitoring;

import com.soldanor.metrics.Sampler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Samplers read together, as their total or their maximum.
 */
public class SampleGroup {

    private final List<Sampler> samplers = new CopyOnWriteArrayList<Sampler>();

    public void add(Sampler sampler) {
        this.samplers.add(sampler);
    }

    public int size() {
        return this.samplers.size();
    }

    public long getTotal() {
        long total = 0;
        for (Sampler s : this.samplers)
            total += s.sample();
        return total;
    }

    /**
     * @return the largest sample, 0 for an empty group
     */
    public long getMaximum() {
        long max = 0;
        for (Sampler s : this.samplers)
            max = Math.max(max, s.sample());
        return max;
    }
}
