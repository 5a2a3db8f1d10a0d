package com.soldanor.internal.events;

import com.soldanor.util.AsciiString;

import java.net.InetAddress;

public interface Endpoint {

    InetAddress getAddress();

    int getPort();
    
    int getBackoff();

    AsciiString getSecurity();

    boolean isTls();

    Action getCloser();

    /**
     * Returns a snapshot of the given endpoint
     * 
     * @param endpoint the endpoint to be copied
     * @return the copied endpoint
     */
    static Endpoint wrap(Endpoint endpoint) {
        // Each call builds a new EndpointSnapshot that reads the current values from endpoint
        // once.
        return new EndpointSnapshot(endpoint);
    }

    /**
     * Calling copy on a snapshot produces another separate snapshot with equal values.
     */
    default Endpoint copy() {
        return Endpoint.wrap(this);
    }
}
