package com.soldanor.pool;

/**
 * Runs the allocation of {@link Slots} batches.
 */
final class Dispatcher {

    private Dispatcher() {
    }

    /**
     * Has the owner allocate the items of the batch and keeps the resulting handle in it.
     */
    static <T> void process(Slots<T> slots) {
        slots.holder = slots.owner.allocate(slots.items, slots.label);
    }
}
