package com.soldanor.dispatch2;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.init.Logger;

import org.junit.jupiter.api.Test;

class ServiceBaseTest {

    public static class Early extends ServiceBase {
        public Early() throws ServiceException {
            super("early");
        }
    }

    public static class Built extends ServiceBase {
        public Built() throws ServiceException {
            super("built");
        }
    }

    @Test
    void refusesServicesUntilInitializedThenBuildsEachOnce() throws Exception {
        // before initialize there is no logger: refused all the same, then refused quietly
        assertThrows(IllegalStateException.class, () -> ServiceBase.getInstance(Early.class));
        assertNull(ServiceBase.getInstance(Early.class));

        BindState state = new BindState();
        ServiceBase.initialize(state, Logger.get("test"));
        ServiceBase.register(Built.class, state);
        Built built = ServiceBase.getInstance(Built.class);
        assertSame(state, built.factory);
        assertSame(built, ServiceBase.getInstance(Built.class));
    }
}
