/*
 * Thread that, once started, passes its probe and sample array to LoadProbes.runSampling and keeps
 * no other state.
 */
package com.soldanor.scheduling;

final class WorkerThread extends Thread
{
    final LoadProbe    owner;
    final Sample[]   samples;

    WorkerThread(final LoadProbe owner, final Sample[] samples)
    {
        this.owner = owner;
        this.samples = samples;
    }

    @Override
    public void run()
    {
        LoadProbes.runSampling(this.owner, this.samples);
    }

}
