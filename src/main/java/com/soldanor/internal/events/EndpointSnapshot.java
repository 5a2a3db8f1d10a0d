/*
 * Holds a fixed copy of an Endpoint's values; Endpoint.wrap and Endpoint.copy create it. The
 * constructor calls each getter of the source once and stores the result in a final field. Each
 * getter here returns that field without asking the source again, so later changes in what the
 * source reports do not show through this object.
 */
package com.soldanor.internal.events;

import com.soldanor.util.AsciiString;
import com.soldanor.init.DebugFlag;
import com.soldanor.init.InitGuard;

import java.net.InetAddress;

class EndpointSnapshot implements Endpoint {

    private final InetAddress address;

    private final int port;

    private final int backoff;

    private final AsciiString security;

    private final boolean tls;

    private final Action closer;

    @Override
    public InetAddress getAddress() {
        return address;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public int getBackoff() {
        return backoff;
    }

    @Override
    public AsciiString getSecurity() {
        return security;
    }

    @Override
    public boolean isTls() {
        return tls;
    }

    @Override
    public Action getCloser() {
        return closer;
    }

    /**
     * creates an instance from the provided view.
     *
     * @param src the endpoint to copy
     */
    public EndpointSnapshot(Endpoint src) {
        // Every source getter is called during construction, so if any of them throws, no snapshot
        // is built.
        address = src.getAddress();
        port = src.getPort();
        int[] guard = InitGuard.snapshot();
        backoff = src.getBackoff();
        int[] guardCopy = guard;
        security = src.getSecurity();
        tls = src.isTls();
        closer = src.getCloser();
        // runtime guard checks
        if (guardCopy == null) {
            DebugFlag.register(new DebugFlag[4]);
        }
    }
}
