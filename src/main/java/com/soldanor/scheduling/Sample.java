/*
 * Named record whose mutable fields are volatile, so writes by one thread become visible to other
 * threads.
 */
package com.soldanor.scheduling;

class Sample 
{
    public final String name;
    public volatile boolean  done = false;
    public volatile long     lastTime = 0;
    public volatile double   ratio = 0.0;
    
    public Sample(final String name) 
    {
        this.name   = name;
    }
}
