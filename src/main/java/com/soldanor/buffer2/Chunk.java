package com.soldanor.buffer2;

import com.soldanor.buffer.Rope;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The bytes of an array between a position and a limit. The content is not
 * changed once written; the position moves forward as the bytes are consumed.
 */
public abstract class Chunk implements Buffer {

	byte[] array;
	int position;
	int limit;

	Chunk(byte[] array, int position, int limit) {
		this.array = array;
		this.position = position;
		this.limit = limit;
	}

	static byte[] getArray(Chunk c) {
		return c.array;
	}

	static int getPosition(Chunk c) {
		return c.position;
	}

	static void setPosition(Chunk c, int position) {
		c.position = position;
	}

	@Override
	public int size() {
		return limit - position;
	}

	@Override
	public boolean isEmpty() {
		return position == limit;
	}

	@Override
	public byte[] takeByteArray() {
		byte[] bytes = toByteArray();
		position = limit;
		return bytes;
	}

	@Override
	public byte[] toByteArray() {
		return Arrays.copyOfRange(array, position, limit);
	}

	@Override
	public Chunk getContiguous(int minimum) {
		return this;
	}

	@Override
	public Buffer splitFront(int pos) {
		ByteArrayChunk front = new ByteArrayChunk(Arrays.copyOfRange(array, position, position + pos), null);
		position += pos;
		return front;
	}

	@Override
	public void skip(int bytes) {
		position += bytes;
	}

	@Override
	public void copyInto(byte[] dest, int arrayOffset) {
		System.arraycopy(array, position, dest, arrayOffset, size());
	}

	@Override
	public void writeTo(Rope rope, boolean writeAll) throws CharacterCodingException {
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
		ByteBuffer in = ByteBuffer.wrap(array, position, size());
		CharBuffer out = CharBuffer.allocate(size());
		CoderResult result = decoder.decode(in, out, writeAll);
		if (result.isError()) {
			result.throwException();
		}
		out.flip();
		rope.appendRange(out.array(), 0, out.remaining());
		position = in.position();
	}

	@Override
	public void release() {
	}
}
