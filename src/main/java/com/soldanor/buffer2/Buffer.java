package com.soldanor.buffer2;

import com.soldanor.buffer.Rope;

import java.nio.charset.CharacterCodingException;

/**
 * A readable sequence of bytes, consumed from its front.
 */
public interface Buffer {

	int size();

	boolean isEmpty();

	/** Returns the remaining bytes and empties the buffer. */
	byte[] takeByteArray();

	/** Returns a copy of the remaining bytes, leaving the buffer unchanged. */
	byte[] toByteArray();

	/** Returns a chunk holding at least the first <tt>minimum</tt> bytes (or all of them, if fewer). */
	Chunk getContiguous(int minimum);

	/** Removes the first <tt>pos</tt> bytes and returns them as a new buffer. */
	Buffer splitFront(int pos);

	void skip(int bytes);

	void copyInto(byte[] array, int arrayOffset);

	/**
	 * Decodes the bytes as UTF-8 into the rope. Unless <tt>writeAll</tt> is set,
	 * an incomplete trailing sequence is left in the buffer.
	 */
	void writeTo(Rope rope, boolean writeAll) throws CharacterCodingException;

	/** Gives back the resources held by the buffer. */
	void release();
}
