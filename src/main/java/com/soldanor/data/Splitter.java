package com.soldanor.data;

import java.util.Iterator;

/**
 * Iterates over the pieces of a {@link TextSequence} split at a separator.
 */
public interface Splitter extends Iterator<TextSequence> {
}
