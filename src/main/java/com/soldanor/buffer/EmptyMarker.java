/*
 * Declares an empty public class with no members, so its instances carry no state.
 */
package com.soldanor.buffer;

public class EmptyMarker
{
}
