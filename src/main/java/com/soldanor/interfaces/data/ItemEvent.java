package com.soldanor.interfaces.data;

import java.util.Iterator;

/**
 * An update of an item whose fields are read by name.
 */
public interface ItemEvent {

    Iterator getNames();

    Object getValue(String name);
}
