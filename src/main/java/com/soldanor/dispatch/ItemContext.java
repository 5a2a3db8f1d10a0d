package com.soldanor.dispatch;

import com.soldanor.output.table.TableInfo;
import com.soldanor.scheduling.TaskContext;

/**
 * The context data associated with the updates of an item.
 */
public class ItemContext {

    /** The diff algorithms used when an item declares none: all known ones. */
    public static final com.soldanor.interfaces.data.DiffAlgorithm[] DEFAULT_ALGORITHMS = com.soldanor.interfaces.data.DiffAlgorithm.values();

    private final String name;
    private final String[] fields;
    private final TableInfo table;
    private final int frequencyLimit;
    private final TaskContext executor;

    /**
     * @param fields the fields of the item, in the order they are sent
     * @param table the table the item's lines are written for
     * @param frequencyLimit the least time between two updates of a key, in milliseconds; 0 for none
     */
    public ItemContext(String name, String[] fields, TableInfo table, int frequencyLimit, TaskContext executor) {
        this.name = name;
        this.fields = fields;
        this.table = table;
        this.frequencyLimit = frequencyLimit;
        this.executor = executor;
    }

    public TaskContext getExecutor() {
        return executor;
    }

    /** @return the description of the item: this context */
    public ItemContext getDescriptor() {
        return this;
    }

    public String getName() {
        return name;
    }

    public String[] getFields() {
        return fields;
    }

    public TableInfo getTable() {
        return table;
    }

    public int getFrequencyLimit() {
        return frequencyLimit;
    }
}
