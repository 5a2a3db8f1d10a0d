/*
 * Bundles an item array with its Allocator, a label and a mutable Handle, and runs as a Task by
 * passing itself to Dispatcher.process.
 */
package com.soldanor.pool;

import com.soldanor.core.Task;

class Slots<T> implements Task {

    public final Allocator<T> owner;
    
    public final T[] items;
    
    public final String label;
    
    public Handle holder;
    
    public Slots(T[] items, Allocator<T> owner, String label) {
        super();
        this.items = items;
        this.owner = owner;
        this.label = label;
    }
    
    @Override
    public void execute() {
        Dispatcher.process(this);
    }
}
