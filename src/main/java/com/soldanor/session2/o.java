/*
 * For each message passed to y, builds a new h from the inherited E and A and this endpoint, then
 * hands the message to its v.
 */
package com.soldanor.session2;

import com.soldanor.w.w.a;
import com.soldanor.w.w.b;

public class o extends b {
    private m p;

    public o(com.soldanor.w.v session, a router, m endpoint) {
        super(session, router);
        this.p = endpoint;
    }

    @Override
    public void y(String message) {
        h item = new h(E, A, p);
        item.v(message);
    }
}
