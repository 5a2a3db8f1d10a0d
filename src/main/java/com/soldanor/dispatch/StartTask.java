/*
 * Runnable that starts one item for a listener within a session, after preparing the session and
 * returning early if it is no longer active. When the context's start delay is positive, it first
 * starts the item in delayed form and schedules a follow-up subscribe task for when that delay has
 * elapsed. In that case the second, non-delayed start runs only if flags were present when run
 * began. Service failures are logged as errors, and aborts end the run silently.
 */
package com.soldanor.dispatch;

import com.soldanor.session.ItemRecord;
import com.soldanor.interfaces.metadata.Mode;

class StartTask implements Runnable {

    final ItemRecord item;

    final Dispatcher dispatcher;

    final com.soldanor.dispatch.ItemKey listener;

    final Session session;

    final Context context;

    final Mode mode;

    /* package */
    StartTask(Context context, Session session, Dispatcher dispatcher, com.soldanor.dispatch.ItemKey user, ItemRecord item, Mode mode) {
        this.context = context;
        this.session = session;
        this.dispatcher = dispatcher;
        listener = user;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Flags are captured before the session is prepared. A null result makes the delayed path
        // stop after scheduling.
        String[] flags = Flags.current();
        try {
            session.prepare();
            if (!session.isActive()) {
                return;
            }
            // The delay is read again when scheduling. A zero or negative delay goes straight to
            // the single immediate start.
            if (Context.getStartDelay(context) > 0L) {
                dispatcher.startItem(listener, session, item, mode, true);
                if (Context.getLogger().isDebugEnabled()) {
                    Context.getLogger().debug(logPrefix + item);
                }
                scheduleTask(com.soldanor.scheduling.TaskContext.current());
                if (flags == null) {
                    return;
                }
            }
            dispatcher.startItem(listener, session, item, mode, false);
        } catch (com.soldanor.dispatch2.ServiceException e) {
            notStarted(e);
        } catch (com.soldanor.common.metadata.AbortException ignored) {
        }
    }

    void notStarted(com.soldanor.dispatch2.ServiceException e) {
        Context.getLogger().error("Item not started: " + item, e);
    }
    
    private void scheduleTask(com.soldanor.scheduling.TaskContext taskContext) {
        // run the follow-up task once the start delay has elapsed
        Context.getScheduler(context).schedule(new SubscribeTask(this, taskContext), Context.getStartDelay(context));
    }

    // prefix of the debug message, kept in encoded form
    private static final String logPrefix = decode("");

    /**
     * XORs each character with a key chosen by its position modulo seven, so applying the routine
     * twice restores the input. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 101;
                    break;
                case 4:
                    key = 106;
                    break;
                case 5:
                    key = 35;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (127 ^ key));
        }
        return new String(chars).intern();
    }
}
