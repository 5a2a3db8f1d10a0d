/*
 * Runnable that stops one item for a listener in a session, using the context's stop mode. Service
 * and abort exceptions are swallowed. The finally block releases the session whether or not the
 * stop succeeded, checking first so that a session that is already released is not released twice.
 */
package com.soldanor.dispatch;

import com.soldanor.session.ItemRecord;
import com.soldanor.interfaces.metadata.Mode;

class StopTask implements Runnable {

    final ItemRecord item;
    
    final Dispatcher dispatcher;
    
    final com.soldanor.dispatch.ItemKey listener;
    
    final Session session;

    final Context context;
    
    final Mode mode;

	/* package */StopTask(Context context, Dispatcher dispatcher, com.soldanor.dispatch.ItemKey user, Session session, ItemRecord item, Mode mode) {
        this.context = context;
        this.dispatcher = dispatcher;
        listener = user;
        this.session = session;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            dispatcher.stopItem(listener, session, item, mode, Context.stopMode());
        } catch (com.soldanor.dispatch2.ServiceException ignored) {
        } catch (com.soldanor.common.metadata.AbortException ignored) {
        } finally {
            if (!session.isReleased()) {
                session.release();
            }
        }
    }
}
