/*
 * Maintains a resource's connection counters from buffer state events. A new entry raises either
 * the complete or the incomplete counter, either the TLS or the plain counter, and the total. A
 * pair event shifts counts by raising them for the new side and lowering them for the old side. A
 * clear lowers only the total, and flag and end events are ignored.
 */
package com.soldanor.jmx;

import com.soldanor.i.buffer.StateListener;
import com.soldanor.i.buffer.TimedEntry;
import com.soldanor.internal.events.Endpoint;

class ResourceEventListener implements StateListener {

    final Resource resource;

    ResourceEventListener(Resource instance) {
        this.resource = instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.StateListener#onEntry(com.soldanor.internal.events.Endpoint,
     * com.soldanor.i.buffer.TimedEntry)
     */
    @Override
    public void onEntry(Endpoint endpoint, TimedEntry entry) {
        // A null endpoint fails the assertion when assertions are enabled; otherwise the event is
        // dropped without counting anything.
        if (endpoint != null) {
            assert (entry != null);

            if (entry.isComplete()) {
                Resource.completeCounter(this.resource).increment();
            } else {
                Resource.incompleteCounter(this.resource).increment();
            }

            if (endpoint.isTls()) {
                Resource.tlsCounter(this.resource).increment();
            } else {
                Resource.plainCounter(this.resource).increment();
            }

            // The total is raised once per entry whatever its category, and onClear is the only
            // place here that lowers it.
            Resource.totalCounter(this.resource).increment();
        } else {
            assert false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.StateListener#onPair(com.soldanor.internal.events.Endpoint,
     * com.soldanor.internal.events.Endpoint, com.soldanor.i.buffer.TimedEntry,
     * com.soldanor.i.buffer.TimedEntry)
     */
    @Override
    public void onPair(Endpoint oldEndpoint, Endpoint newEndpoint, TimedEntry oldEntry, TimedEntry newEntry) {
        // A null old endpoint skips all counting, with no assertion, unlike onEntry.
        if (oldEndpoint != null) {
            assert (oldEntry != null);

            // With no new entry, only the old entry's completeness is subtracted, so that category
            // falls without a matching rise.
            if (newEntry != null) {

                if (newEntry.isComplete()) {
                    Resource.completeCounter(this.resource).increment();
                } else {
                    Resource.incompleteCounter(this.resource).increment();
                }
            }
            // The old side is subtracted unconditionally. For example, old incomplete and new
            // complete moves one count from incomplete to complete, while matching states leave
            // both counters unchanged.
            if (oldEntry.isComplete()) {
                Resource.completeCounter(this.resource).decrement();
            } else {
                Resource.incompleteCounter(this.resource).decrement();
            }

            // Transport follows the same rule: a null new endpoint only removes the old endpoint's
            // TLS or plain count.
            if (newEndpoint != null) {
                if (newEndpoint.isTls()) {
                    Resource.tlsCounter(this.resource).increment();
                } else {
                    Resource.plainCounter(this.resource).increment();
                }
            }
            if (oldEndpoint.isTls()) {
                Resource.tlsCounter(this.resource).decrement();
            } else {
                Resource.plainCounter(this.resource).decrement();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.StateListener#onClear()
     */
    @Override
    public void onClear() {
        Resource.totalCounter(this.resource).decrement();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.StateListener#onFlags(boolean, boolean, boolean)
     */
    @Override
    public void onFlags(boolean connected, boolean tls, boolean complete) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.i.buffer.StateListener#onEnd()
     */
    @Override
    public void onEnd() {
    }
}
