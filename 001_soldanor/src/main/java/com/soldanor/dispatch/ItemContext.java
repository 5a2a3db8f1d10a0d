package com.soldanor.dispatch;

/**
 * The context data associated with the updates of an item.
 */
public class ItemContext {
}
