package com.soldanor.session.impl;

import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;

/**
 * The stream protocol service, registered by the protocol context.
 */
public class StreamProtocol extends ServiceBase {

    public StreamProtocol() throws ServiceException {
        super(StreamProtocol.class.getName());
    }
}
