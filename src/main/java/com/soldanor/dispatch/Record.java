package com.soldanor.dispatch;

import com.soldanor.buffer.Text;

/**
 * A set of named field values.
 */
public interface Record {

    /** @return the value of the named field, or null when the record has none */
    Text getField(String name);
}
