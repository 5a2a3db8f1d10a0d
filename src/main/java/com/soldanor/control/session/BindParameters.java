package com.soldanor.control.session;

import com.soldanor.control.client.ClientInfo;
import com.soldanor.init.Logger;
import com.soldanor.transport.BindRequest;

/**
 * The control parameters of a bind: the request, its client and whether the
 * stream was not bound yet.
 */
public class BindParameters {

    public final BindRequest request;
    public final ClientInfo clientInfo;
    public final boolean unbound;

    public BindParameters(BindRequest request, ClientInfo clientInfo, boolean unbound, Logger log) {
        this.request = request;
        this.clientInfo = clientInfo;
        this.unbound = unbound;
    }
}
