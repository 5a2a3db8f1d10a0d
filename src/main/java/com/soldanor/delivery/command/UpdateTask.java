package com.soldanor.delivery.command;

import com.soldanor.dispatch.AbstractSubscription;

/**
 * An update of an item to be dispatched on its own, apart from the updates it came with.
 */
class UpdateTask {

    final ItemDelivery delivery;
    final AbstractSubscription update;

    UpdateTask(ItemDelivery delivery, AbstractSubscription update) {
        this.delivery = delivery;
        this.update = update;
    }
}
