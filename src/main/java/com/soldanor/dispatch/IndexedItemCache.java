/*
 * Caches one Text entry per field index of an indexed item event, in an array sized to the event's
 * maximum index. When lazy is off, populate fills every slot whose name and value are present.
 * When lazy is on, getEntry resolves a slot on first access under a lock on the array. It stores
 * misses as the nullEntry sentinel so later calls do not repeat the lookup.
 */
package com.soldanor.dispatch;

import com.soldanor.buffer.Text;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.session.ItemRecord;

public class IndexedItemCache extends AbstractContextSubscription {
  private final IndexedItemEvent itemEvent;
  
  private final Text[] entries;
  
  public IndexedItemCache(ItemRecord item, IndexedItemEvent itemEvent, ItemContext itemContext, long itemTimestamp, boolean isFirstSubscription, Mode mode) {
    super(item, itemTimestamp, isFirstSubscription, mode, itemContext);
    // Slots run from 0 to the maximum index inclusive, so a maximum index of 4 gives five slots.
    int maxIndex = itemEvent.getMaximumIndex();
    this.entries = new Text[maxIndex + 1];
    this.itemEvent = itemEvent;
  }
  
  @Override
  public void populate(boolean ignoreChanged) {
    // in lazy mode the entries are resolved on demand by getEntry
    if (!lazy) {
      int maxIndex = this.itemEvent.getMaximumIndex();
      for (int i = 0; i <= maxIndex; i++) {
        String fieldName = this.itemEvent.getName(i);
        // Slots with a null name or value stay null, so getEntry returns null for them in eager
        // mode.
        if (fieldName != null) {
          Object fieldValue = this.itemEvent.getValue(i);
          if (fieldValue != null) {
            this.entries[i] = findEntry(fieldValue, fieldName, ignoreChanged);
          }
        }
      }
    }
  }
  
  @Override
  public Text getEntry(String fieldName) {
    // A negative index means the event has no such field name, and the method answers null without
    // touching the array.
    int n = this.itemEvent.getIndex(fieldName);
    if (n < 0)
      return null; 
    if (lazy) {
      Text value;
      // Locking on the array makes the check and the store one step, so concurrent callers resolve
      // each slot at most once.
      synchronized (this.entries) {
        value = this.entries[n];
        if (value == null) {
          Object fieldValue = this.itemEvent.getValue(n);
          if (fieldValue == null) {
            // A null value or a failed lookup is stored as the nullEntry sentinel, so later calls
            // skip the lookup but still return null.
            value = nullEntry;
          } else {
            value = findEntry(fieldValue, fieldName, false);
            if (value == null)
              value = nullEntry; 
          } 
          this.entries[n] = value;
        } 
      } 
      assert (value != null);
      return (value == nullEntry) ? null : value;
    } 
    // In eager mode this returns whatever populate stored, or null if populate has not run or left
    // the slot empty.
    return this.entries[n];
  }
  
  public String toString() {
    return ItemUpdateDispatcher.formatIndexedEvent(this.itemEvent);
  }
}
