package com.soldanor.dispatch;

import com.soldanor.session.ItemRecord;

/**
 * Receives the life cycle events of the items and of the requests on them.
 */
public interface ItemListener {

    void onItemRemoved(ItemRecord rec);

    void onItemAdded(ItemRecord rec);

    void onActiveItemAdded(ItemRecord rec);

    void onRequestStarted(ItemRecord rec);

    void onRequestDone(ItemRecord rec);
}
