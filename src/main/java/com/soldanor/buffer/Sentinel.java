/*
 * Declares a package-private class with no fields or methods.
 */
package com.soldanor.buffer;

class Sentinel {
}
