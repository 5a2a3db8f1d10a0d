package com.soldanor.core.scheduling;

import com.soldanor.util.timing.PollHook;

/**
 * The settings a polling loop runs with. The loops run with the defaults, so
 * a poll changes nothing.
 */
public class SchedulingSettings implements PollHook {

    @Override
    public void onPoll(long elapsed, long now, Object source) {
    }
}
