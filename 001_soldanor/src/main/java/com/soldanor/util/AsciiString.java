package com.soldanor.util;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * An immutable sequence of characters, as read from or written to the
 * network.
 */
public final class AsciiString implements CharSequence, Comparable<AsciiString> {

    public static final AsciiString EMPTY = new AsciiString(new char[0]);

    private final char[] chars;

    private AsciiString(char[] chars) {
        this.chars = chars;
    }

    /** Returns the string made of a copy of the given characters. */
    public static AsciiString of(char[] chars, int start, int length) {
        return new AsciiString(Arrays.copyOfRange(chars, start, start + length));
    }

    /** Returns the string made of the given bytes, decoded with the given charset. */
    public static AsciiString of(byte[] bytes, int start, int length, Charset charset) {
        return of(new String(bytes, start, length, charset));
    }

    public static AsciiString of(String s) {
        return new AsciiString(s.toCharArray());
    }

    /** Same as {@link #of(char[], int, int)}; the caller hands the characters over. */
    public static AsciiString wrap(char[] chars, int start, int length) {
        return start == 0 && length == chars.length ? new AsciiString(chars) : of(chars, start, length);
    }

    public static AsciiString copyOf(AsciiString s) {
        return s;
    }

    @Override
    public int length() {
        return chars.length;
    }

    @Override
    public char charAt(int index) {
        return chars[index];
    }

    @Override
    public AsciiString subSequence(int start, int end) {
        return of(chars, start, end - start);
    }

    @Override
    public int compareTo(AsciiString other) {
        return Arrays.compare(chars, other.chars);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AsciiString && Arrays.equals(chars, ((AsciiString) o).chars);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(chars);
    }

    @Override
    public String toString() {
        return new String(chars);
    }
}
