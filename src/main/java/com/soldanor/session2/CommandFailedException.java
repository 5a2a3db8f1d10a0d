package com.soldanor.session2;

import com.soldanor.subscription.errors.CommandRejectedException;

/**
 * Signals a command refused when its response came and no listener could report it.
 */
public class CommandFailedException extends Exception {

    public CommandFailedException(CommandRejectedException cause) {
        super(cause.getMessage(), cause);
    }
}
