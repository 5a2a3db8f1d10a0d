package com.soldanor.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.session.ItemRecord;

import org.junit.jupiter.api.Test;

class DataAdapterListenerTest {

    @Test
    void removedItemLeavesBothSets() {
        DataAdapter adapter = new DataAdapter();
        DataAdapterListener listener = new DataAdapterListener(adapter);
        ItemRecord item = new ItemRecord("item1");

        listener.onActiveItemAdded(item);
        listener.onItemAdded(new ItemRecord("item2"));
        assertEquals(2, DataAdapter.items(adapter).size());
        assertEquals(1, DataAdapter.activeItems(adapter).size());

        listener.onItemRemoved(item);
        assertEquals(1, DataAdapter.items(adapter).size());
        assertTrue(DataAdapter.activeItems(adapter).isEmpty());

        listener.onRequestStarted(item);
        listener.onRequestDone(item);
        assertEquals(0, DataAdapter.requests(adapter).sum());
    }
}
