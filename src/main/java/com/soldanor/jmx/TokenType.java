package com.soldanor.jmx;

/**
 * Kind of the tokens a TokenTimestampComparator is made for.
 */
class TokenType {
}
