package com.soldanor.dispatch;

import com.soldanor.interfaces.data.DiffAlgorithm;

import java.util.Map;

/** Applies the declared field diff order to the item, queued behind the item's earlier updates. */
class FieldDiffOrderTask implements Runnable {

    private final ServerItem item;
    private final Map<String, DiffAlgorithm[]> algorithms;

    FieldDiffOrderTask(ItemUpdateDispatcher dispatcher, String itemName, Map<String, DiffAlgorithm[]> algorithms, ServerItem item) {
        this.item = item;
        this.algorithms = algorithms;
    }

    @Override
    public void run() {
        item.declareFieldDiffOrder(algorithms);
    }
}
