package com.soldanor.engine;

/**
 * Base of the classes that bind client streams.
 */
public abstract class BinderBase {
}
