/*
 * Orders tokens by ascending timestamp using Long.compare, which avoids subtraction overflow; the
 * stored token type plays no part in the comparison.
 */
package com.soldanor.jmx;

import com.soldanor.core.Token;

import java.util.Comparator;

class TokenTimestampComparator implements Comparator<Token> {

    final TokenType type;

    TokenTimestampComparator(TokenType type) {
        this.type = type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Token o1, Token o2) {
        return Long.compare(o1.timestamp, o2.timestamp);
    }
}
