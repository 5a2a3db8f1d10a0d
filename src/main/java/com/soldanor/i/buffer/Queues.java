package com.soldanor.i.buffer;

/**
 * Base of the holders of predefined subscription filters.
 */
public class Queues {
}
