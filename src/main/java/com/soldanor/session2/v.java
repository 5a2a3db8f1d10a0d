/*
 * The shared no-op h. o does nothing, x returns k's single shared q for any argument, and Y always
 * reports true.
 */
package com.soldanor.session2;

final class v implements com.soldanor.w.s.h {

    @Override
    public void o() {
    }

    @Override
    public com.soldanor.w.s.k x(int item) {
        return k.t();
    }

    @Override
    public boolean Y() {
        return true;
    }

}
