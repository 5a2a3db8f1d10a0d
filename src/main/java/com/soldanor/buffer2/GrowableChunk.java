package com.soldanor.buffer2;

import com.soldanor.buffer.Rope;

import java.nio.charset.CharacterCodingException;

/**
 * A chunk with a fixed capacity that accepts new bytes at its end until the
 * capacity is exhausted.
 */
final class GrowableChunk extends Chunk {

	GrowableChunk(int capacity) {
		super(new byte[capacity], 0, 0);
	}

	int getFreeSpace() {
		return array.length - limit;
	}

	/**
	 * Moves as many bytes as fit from the front of the given chunk to the end of
	 * this one; returns their number.
	 */
	int append(Chunk c) {
		if (isEmpty()) {
			clear();
		}
		int n = Math.min(c.size(), getFreeSpace());
		System.arraycopy(c.array, c.position, array, limit, n);
		limit += n;
		c.position += n;
		return n;
	}

	void clear() {
		position = 0;
		limit = 0;
	}

	/** Writes, then moves the bytes left to the start to give back free space. */
	@Override
	public void writeTo(Rope rope, boolean writeAll) throws CharacterCodingException {
		super.writeTo(rope, writeAll);
		int left = size();
		System.arraycopy(array, position, array, 0, left);
		position = 0;
		limit = left;
	}
}
