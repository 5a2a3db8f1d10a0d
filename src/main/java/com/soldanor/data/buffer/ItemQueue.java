package com.soldanor.data.buffer;

/**
 * A queue of items handed out by a client context.
 */
public class ItemQueue {
}
