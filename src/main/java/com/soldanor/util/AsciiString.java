package com.soldanor.util;

import com.soldanor.buffer.Slice;
import com.soldanor.data.Splitter;
import com.soldanor.data.TextSequence;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An immutable sequence of characters, as read from or written to the
 * network.
 */
public final class AsciiString implements CharSequence, Comparable<AsciiString>, TextSequence {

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

    /** @return the text of the given string, URL-encoded; null for null */
    public static String encode(AsciiString s) {
        return s == null ? null : URLEncoder.encode(s.toString(), StandardCharsets.UTF_8);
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

    /** Tells whether the whole string matches the given regular expression. */
    public boolean matches(String regex) {
        return toString().matches(regex);
    }

    /** Returns the address this string names, as found by the given resolver. */
    public <A, E extends Exception> A resolve(AddressResolver<A, E> resolver) throws E {
        return resolver.resolve(toString());
    }

    /** Returns the value of this string as a decimal int. */
    public int toInt() throws java.text.ParseException {
        try {
            return Integer.parseInt(toString());
        } catch (NumberFormatException e) {
            throw new java.text.ParseException(toString(), 0);
        }
    }

    /** Returns this string followed by the given text. */
    public AsciiString append(CharSequence text) {
        return of(toString() + text);
    }

    /** Returns this string followed by the given text, each character outside ASCII replaced by '?'. */
    public AsciiString appendAscii(CharSequence text) {
        return append(text.toString().replaceAll("[^\\x00-\\x7f]", "?"));
    }

    /** Returns at most the first {@code max} characters of this string. */
    public AsciiString truncate(int max) {
        return chars.length <= max ? this : of(chars, 0, max);
    }

    /** Returns this string, cut to {@code max} characters followed by "..." when longer. */
    public AsciiString abbreviate(int max) {
        return chars.length <= max ? this : truncate(max).append("...");
    }

    public String asString() {
        return toString();
    }

    /** Returns {@link #truncate(int)} of the given string as a String, or null for null. */
    public static String truncateNullable(AsciiString s, int max) {
        return s == null ? null : s.truncate(max).toString();
    }

    public static String toNullableString(AsciiString s) {
        return s == null ? null : s.toString();
    }

    @Override
    public AsciiString flatten() {
        return this;
    }

    @Override
    public TextSequence suffix(int beginAt) {
        return subSequence(beginAt, chars.length);
    }

    @Override
    public TextSequence substring(int beginIndex, int endIndex) {
        return subSequence(beginIndex, endIndex);
    }

    @Override
    public int indexOf(String str) {
        return toString().indexOf(str);
    }

    @Override
    public int indexOf(char ch, int fromIndex) {
        return toString().indexOf(ch, fromIndex);
    }

    @Override
    public boolean startsWith(String prefix) {
        return toString().startsWith(prefix);
    }

    @Override
    public boolean endsWith(String suffix) {
        return toString().endsWith(suffix);
    }

    @Override
    public Splitter split(char separator) {
        return new Slice(chars, 0, chars.length).split(separator);
    }

    /** @return the text of the given string; null for null */
    public static String stringOf(AsciiString s) {
        return s == null ? null : s.toString();
    }

    /** @return the text of the given string with each character outside printable ASCII as '?' */
    public static String printable(AsciiString s) {
        return s == null ? null : s.toString().replaceAll("[^\\x20-\\x7e]", "?");
    }
}
