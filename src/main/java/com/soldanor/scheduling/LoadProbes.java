package com.soldanor.scheduling;

/**
 * Sampling loop run by a {@link WorkerThread}.
 */
final class LoadProbes
{
    private LoadProbes()
    {
    }

    /**
     * Samples each pending {@link Sample} through the probe until all are done
     * or the thread is interrupted.
     */
    static void runSampling(final LoadProbe owner, final Sample[] samples)
    {
        boolean pending = true;
        while (pending && !Thread.currentThread().isInterrupted())
        {
            pending = false;
            for (final Sample s : samples)
            {
                if (s.done)
                    continue;
                pending = true;
                s.ratio = owner.measure(s.name);
                s.lastTime = System.currentTimeMillis();
            }
            Thread.yield();
        }
    }
}
