package com.soldanor.adapters.metadata;

import com.soldanor.i.buffer.ClientSession;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SubscriptionStatistics;
import com.soldanor.interfaces.metadata.TableInfo;
import com.soldanor.scheduling.TaskContext;

/**
 * The description of a table subscribed by a session.
 */
public class SubscribedTableInfo extends TableInfo {

    private final ClientSession session;
    private final Mode mode;
    private final String group;
    private final String dataAdapter;
    private final String schema;
    private final int first;
    private final int last;
    private final String selector;
    private final String[] items;
    private final SubscriptionStatistics[] statistics;

    public SubscribedTableInfo(ClientSession session, Mode mode, String group, String dataAdapter, String schema,
            int first, int last, String selector, String[] items, SubscriptionStatistics[] statistics,
            TableScope scope, TaskContext executor) {
        this.session = session;
        this.mode = mode;
        this.group = group;
        this.dataAdapter = dataAdapter;
        this.schema = schema;
        this.first = first;
        this.last = last;
        this.selector = selector;
        this.items = items;
        this.statistics = statistics;
    }
}
