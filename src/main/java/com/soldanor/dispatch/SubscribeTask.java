package com.soldanor.dispatch;

import java.util.TimerTask;

import com.soldanor.common.metadata.AbortException;
import com.soldanor.dispatch2.ServiceException;
import com.soldanor.scheduling.TaskContext;

/**
 * Completes the start of an item once the start delay of its {@link StartTask} has elapsed.
 */
class SubscribeTask extends TimerTask {

    private final StartTask task;

    private final TaskContext context;

    SubscribeTask(StartTask task, TaskContext context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            task.dispatcher.startItem(task.listener, task.session, task.item, task.mode, false);
        } catch (ServiceException e) {
            task.notStarted(e);
        } catch (AbortException ignored) {
        }
    }
}
