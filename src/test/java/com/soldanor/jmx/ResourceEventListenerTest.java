package com.soldanor.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.i.buffer.TimedEntry;
import com.soldanor.internal.events.Endpoint;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ResourceEventListenerTest {

    private static Endpoint endpoint(boolean tls) {
        return (Endpoint) Proxy.newProxyInstance(Endpoint.class.getClassLoader(), new Class<?>[] { Endpoint.class },
                (proxy, method, args) -> method.getName().equals("isTls") ? tls : null);
    }

    private static TimedEntry entry(boolean complete) {
        return new TimedEntry() {
            @Override
            public boolean isComplete() {
                return complete;
            }
        };
    }

    @Test
    void pairMovesCountsFromOldToNew() {
        Resource resource = new Resource();
        ResourceEventListener listener = new ResourceEventListener(resource);
        Endpoint plain = endpoint(false);
        TimedEntry incomplete = entry(false);

        listener.onEntry(plain, incomplete);
        listener.onPair(plain, endpoint(true), incomplete, entry(true));

        assertEquals(1, Resource.totalCounter(resource).sum());
        assertEquals(1, Resource.completeCounter(resource).sum());
        assertEquals(0, Resource.incompleteCounter(resource).sum());
        assertEquals(1, Resource.tlsCounter(resource).sum());
        assertEquals(0, Resource.plainCounter(resource).sum());

        listener.onClear();
        assertEquals(0, Resource.totalCounter(resource).sum());
    }
}
