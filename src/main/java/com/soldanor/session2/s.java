/*
 * Wraps a new o built from the writer, router and endpoint, and passes maxPendingMessages to the
 * superclass.
 */
package com.soldanor.session2;

import com.soldanor.w.w.a;

public class s extends com.soldanor.w.w.i {

    public s(com.soldanor.w.v writer, a router, int maxPendingMessages, m endpoint) {
        super(new o(writer, router, endpoint), maxPendingMessages);
    }

}
