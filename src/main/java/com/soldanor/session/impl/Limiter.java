package com.soldanor.session.impl;

import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;

/**
 * Limits the traffic of client streams. Nothing asks it for any yet.
 */
public class Limiter extends ServiceBase {

    public Limiter() throws ServiceException {
        super("");
    }
}
