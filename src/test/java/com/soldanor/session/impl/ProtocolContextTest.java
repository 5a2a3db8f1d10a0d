package com.soldanor.session.impl;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.soldanor.dispatch2.BindState;
import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;
import com.soldanor.init.Logger;
import com.soldanor.transport.control.ControlProtocol;
import org.junit.jupiter.api.Test;

class ProtocolContextTest {

    @Test
    void buildsWithItsProtocolServicesUnderTheDefaultState() throws Exception {
        BindState state = new BindState();
        ServiceBase.initialize(state, Logger.get("test"));
        try {
            // services live as long as the JVM: the context holds the default state of the first test that made it
            assertNotNull(ServiceBase.getInstance(ProtocolContext.class).defaultHandler);
            assertNotNull(ServiceBase.getInstance(ControlProtocol.class));
            assertNotNull(ServiceBase.getInstance(StreamProtocol.class));
        } finally {
            try {
                ServiceBase.shutdown();
            } catch (ServiceException e) {
                // a service another test refused; the state is cleared all the same
            }
        }
    }
}
