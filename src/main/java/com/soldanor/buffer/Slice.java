package com.soldanor.buffer;

import com.soldanor.data.Splitter;
import com.soldanor.data.TextSequence;
import com.soldanor.util.AsciiString;

/**
 * A read-only view of a range of a <code>char[]</code>, shared with its owner
 * and never copied until flattened.
 */
public final class Slice implements TextSequence {

	private final char[] chars;
	private final int offset;
	private final int length;

	public Slice(char[] chars, int offset, int length) {
		this.chars = chars;
		this.offset = offset;
		this.length = length;
	}

	static int lengthOf(Slice slice) {
		return slice.length;
	}

	/**
	 * Returns the index of str within the given range of chars, counted from start, or -1.
	 */
	static int indexOfIn(String str, char[] chars, int start, int size) {
		int last = size - str.length();
		next: for (int i = 0; i <= last; i++) {
			for (int j = 0; j < str.length(); j++) {
				if (chars[start + i + j] != str.charAt(j)) continue next;
			}
			return i;
		}
		return -1;
	}

	Slice subSlice(int beginIndex, int endIndex) {
		return new Slice(chars, offset + beginIndex, endIndex - beginIndex);
	}

	@Override
	public int length() {
		return length;
	}

	@Override
	public AsciiString flatten() {
		return AsciiString.of(chars, offset, length);
	}

	@Override
	public TextSequence suffix(int beginAt) {
		return subSlice(beginAt, length);
	}

	@Override
	public TextSequence substring(int beginIndex, int endIndex) {
		return subSlice(beginIndex, endIndex);
	}

	@Override
	public int indexOf(String str) {
		return indexOfIn(str, chars, offset, length);
	}

	@Override
	public int indexOf(char ch, int fromIndex) {
		for (int i = Math.max(fromIndex, 0); i < length; i++) {
			if (chars[offset + i] == ch) return i;
		}
		return -1;
	}

	@Override
	public boolean startsWith(String prefix) {
		return prefix.length() <= length && indexOfIn(prefix, chars, offset, prefix.length()) == 0;
	}

	@Override
	public boolean endsWith(String suffix) {
		int start = length - suffix.length();
		return start >= 0 && indexOfIn(suffix, chars, offset + start, suffix.length()) == 0;
	}

	@Override
	public Splitter split(char separator) {
		return new TokenIterator(this, separator, null);
	}

	@Override
	public String toString() {
		return new String(chars, offset, length);
	}
}
