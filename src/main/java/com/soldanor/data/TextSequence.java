package com.soldanor.data;

import com.soldanor.util.AsciiString;

/**
 * A read-only sequence of characters that can be searched, cut and split
 * without necessarily being copied into one array.
 */
public interface TextSequence {

    /** Returns the number of characters in the sequence. */
    int length();

    /** Returns the sequence as one contiguous string. */
    AsciiString flatten();

    /** Returns the characters from beginAt to the end. */
    TextSequence suffix(int beginAt);

    /** Returns the characters from beginIndex, inclusive, to endIndex, exclusive. */
    TextSequence substring(int beginIndex, int endIndex);

    /** Returns the index of the first occurrence of str, or -1. */
    int indexOf(String str);

    /** Returns the index of the first occurrence of ch at or after fromIndex, or -1. */
    int indexOf(char ch, int fromIndex);

    boolean startsWith(String prefix);

    boolean endsWith(String suffix);

    /** Returns the pieces of the sequence lying between the given separator. */
    Splitter split(char separator);
}
