package com.soldanor.data;

/**
 * A buffer of text lines.
 */
public interface TextBuffer {
}
