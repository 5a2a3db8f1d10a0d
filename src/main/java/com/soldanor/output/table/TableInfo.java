package com.soldanor.output.table;

import com.soldanor.core.buffer.ByteText;

/**
 * The subscribed item a line is written for: its table, selector and key, and which of its fields are raw.
 */
public class TableInfo {

    private final ByteText tableId;
    private final ByteText selector;
    private final ByteText itemKey;
    private final Schema schema;

    public TableInfo(ByteText tableId, ByteText selector, ByteText itemKey, boolean[] rawFields) {
        this.tableId = tableId;
        this.selector = selector;
        this.itemKey = itemKey;
        this.schema = new Schema(rawFields);
    }

    public ByteText getTableId() {
        return tableId;
    }

    public ByteText getSelector() {
        return selector;
    }

    public ByteText getItemKey() {
        return itemKey;
    }

    public Schema getSchema() {
        return schema;
    }

    /** Which fields of the table are sent as raw bytes. */
    public static final class Schema {

        private final boolean[] rawFields;

        Schema(boolean[] rawFields) {
            this.rawFields = rawFields;
        }

        public boolean hasRawFields() {
            for (boolean raw : rawFields) {
                if (raw) {
                    return true;
                }
            }
            return false;
        }

        public boolean isRawField(int index) {
            return rawFields[index];
        }
    }
}
