package com.soldanor.transport.control;

import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;

/**
 * The control protocol service, registered by the protocol context.
 */
public class ControlProtocol extends ServiceBase {

    public ControlProtocol() throws ServiceException {
        super(ControlProtocol.class.getName());
    }
}
