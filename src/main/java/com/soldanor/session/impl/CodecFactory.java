package com.soldanor.session.impl;

import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;

/**
 * Makes the codecs of client streams. Nothing asks it for any yet.
 */
public class CodecFactory extends ServiceBase {

    public CodecFactory() throws ServiceException {
        super("");
    }
}
