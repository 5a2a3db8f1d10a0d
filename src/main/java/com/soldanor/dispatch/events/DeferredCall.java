/*
 * Wraps the arguments of one EventDispatcher.process call in a Task, so the call runs later when
 * execute is invoked.
 */
package com.soldanor.dispatch.events;

import com.soldanor.core.Task;

class DeferredCall implements Task{
    final EventDispatcher owner;
    final boolean immediate;
    final boolean silent;
    final Runnable onDone;
    
    DeferredCall(EventDispatcher owner
        ,boolean immediate
        ,boolean silent
        ,Runnable onDone)
    {
        super();
        this.owner = owner;
        this.immediate = immediate;
        this.silent = silent;
        this.onDone = onDone;
    }

    @Override
    public void execute() {
        // The fields are final, so this call always receives exactly the values given to the
        // constructor.
        EventDispatcher.process(this.owner, this.immediate, this.silent, this.onDone);
    }
}
