package com.soldanor.buffer;

import com.soldanor.data.Splitter;
import com.soldanor.data.TextSequence;

import java.util.NoSuchElementException;

/**
 * Splits a single-chunk Rope the way ChunkIterator splits a longer one: separators are
 * skipped, so no piece is empty.
 */
final class CharSplitter implements Splitter {

	private final Rope source;
	private final char separator;
	private int pos;

	CharSplitter(Rope source, char separator) {
		this.source = source;
		this.separator = separator;
		skipSeparators();
	}

	private void skipSeparators() {
		while (pos < source.length() && source.indexOf(separator, pos) == pos) {
			pos++;
		}
	}

	@Override
	public boolean hasNext() {
		return pos < source.length();
	}

	@Override
	public TextSequence next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		int end = source.indexOf(separator, pos);
		if (end < 0) {
			end = source.length();
		}
		TextSequence piece = source.substring(pos, end);
		pos = end;
		skipSeparators();
		return piece;
	}
}
