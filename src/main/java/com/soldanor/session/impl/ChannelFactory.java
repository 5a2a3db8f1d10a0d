package com.soldanor.session.impl;

import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;

/**
 * Makes the channels of client streams. Nothing asks it for any yet.
 */
public class ChannelFactory extends ServiceBase {

    public ChannelFactory() throws ServiceException {
        super("");
    }
}
