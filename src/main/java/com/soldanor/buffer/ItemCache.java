/*
 * Keeps AsciiString values in an ItemTable and looks them up by either an AsciiString or a String,
 * forwarding every lookup, insert and removal straight to that table.
 */
package com.soldanor.buffer;

import com.soldanor.util.AsciiString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ItemCache {
    
    private final ItemTable<AsciiString> items = new ItemTable<AsciiString>();

    public boolean containsItem(AsciiString item) {
        return items.contains(item);
    }

    public boolean containsKey(String item) {
        return items.containsKey(item);
    }

    public AsciiString remove(AsciiString item) {
        return items.remove(item);
    }

    public AsciiString get(String item) {
        return items.get(item);
    }

    public AsciiString put(AsciiString item, AsciiString value) {
        return items.put(item, value);
    }
    
    public AsciiString find(AsciiString item) {
        return items.find(item);
    }

    public Iterator<AsciiString> iterator() {
        return items.iterator();
    }
    
    /**
     * Builds a HashMap from the table, then replaces each value with the result of
     * AsciiString.copyOf through the entry set, so the replacement lands in the returned map
     * itself.
     */
    public HashMap snapshot() {
        HashMap retVal = items.toHashMap();
        Set<Map.Entry<String,AsciiString>> set = retVal.entrySet();
        for (Map.Entry<String,AsciiString> entry : set) {
            entry.setValue(AsciiString.copyOf(entry.getValue()));
        }
        return retVal;
    }

}
