/*
 * Package-private class with no members beyond the implicit constructor.
 */
package com.soldanor.session.impl;

class EmptyHolder {

}
