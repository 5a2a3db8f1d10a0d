package com.soldanor.dispatch;

import com.soldanor.common.metadata.AbortException;
import com.soldanor.dispatch2.ServiceException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.session.ItemRecord;

/**
 * Starts and stops the items requested by the listeners of a session.
 */
interface Dispatcher {

    void startItem(ItemKey listener, Session session, ItemRecord item, Mode mode, boolean delayed) throws ServiceException, AbortException;

    void stopItem(ItemKey listener, Session session, ItemRecord item, Mode mode, boolean stopMode) throws ServiceException, AbortException;
}
