package com.soldanor.core.buffer;

/**
 * A value whose text is produced only later; it must be resolved before it is written.
 */
public interface DeferredText {
}
