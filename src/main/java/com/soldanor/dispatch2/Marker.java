/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.soldanor.dispatch2;

class Marker{ }
