/*
 * Keeps an adapter's item-id collections and request counter in step with item-dispatch callbacks:
 * item additions and removals update the two id collections held by the adapter, while request
 * start and done events raise and lower its request counter.
 */
package com.soldanor.jmx;

import com.soldanor.dispatch.ItemListener;
import com.soldanor.session.ItemRecord;

class DataAdapterListener implements ItemListener {

    final DataAdapter adapter;

    DataAdapterListener(DataAdapter adapter) {
        this.adapter = adapter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.dispatch.ItemListener#onItemRemoved(com.soldanor.session.ItemRecord)
     */
    @Override
    public void onItemRemoved(ItemRecord rec) {
        // Removal clears the id from both collections, because onActiveItemAdded puts an active
        // item into the general collection as well as the active one.
        DataAdapter.items(this.adapter).remove(rec.id);
        DataAdapter.activeItems(this.adapter).remove(rec.id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.dispatch.ItemListener#onItemAdded(com.soldanor.session.ItemRecord)
     */
    @Override
    public void onItemAdded(ItemRecord rec) {
        DataAdapter.items(this.adapter).add(rec.id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.dispatch.ItemListener#onActiveItemAdded(com.soldanor.session.ItemRecord)
     */
    @Override
    public void onActiveItemAdded(ItemRecord rec) {
        // The id goes into the general collection too, so a later onItemRemoved can clear it from
        // both places.
        DataAdapter.items(this.adapter).add(rec.id);
        DataAdapter.activeItems(this.adapter).add(rec.id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.dispatch.ItemListener#onRequestStarted(com.soldanor.session.ItemRecord)
     */
    @Override
    public void onRequestStarted(ItemRecord rec) {
        // Paired with the decrement in onRequestDone; the counter reflects requests in progress
        // only if each start is matched by one done.
        DataAdapter.requests(this.adapter).increment();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.dispatch.ItemListener#onRequestDone(com.soldanor.session.ItemRecord)
     */
    @Override
    public void onRequestDone(ItemRecord rec) {
        DataAdapter.requests(this.adapter).decrement();
    }
}
