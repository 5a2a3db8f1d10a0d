package com.soldanor.session.impl;

import com.soldanor.dispatch2.BindState;
import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;
import com.soldanor.transport.control.ControlProtocol;

/**
 * Service context registering the protocol services.
 */
public class ProtocolContext extends ServiceBase {

    /**
     * Basename of this service context.
     */
    private static final String BASE_NAME;

    static {
        char[] array = "".toCharArray();
        String data = new String(array);
        BASE_NAME = data.intern();
    }

    public final BindState defaultHandler = factory;

    /**
     * Creates a protocol context and registers its protocol services.
     * 
     * @throws ServiceException
     *             if registration fails.
     */
    public ProtocolContext() throws ServiceException {
        super(BASE_NAME);

        acquire(ControlProtocol.class);
        acquire(StreamProtocol.class);
    }

    /** Whether the licence state grants values: only then are sessions admitted. */
    public static boolean isGranted() {
        return !ServiceBase.getInstance(ProtocolContext.class).defaultHandler.getEntries().isEmpty();
    }
}
