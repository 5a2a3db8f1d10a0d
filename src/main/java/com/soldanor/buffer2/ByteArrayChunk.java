package com.soldanor.buffer2;

/**
 * A chunk over a byte array that is never written again.
 */
public final class ByteArrayChunk extends Chunk {

	public static final ByteArrayChunk EMPTY = new ByteArrayChunk(new byte[0], null);

	/* run once when the chunk is released, if any */
	private Runnable onRelease;

	public ByteArrayChunk(byte[] data, Runnable onRelease) {
		super(data, 0, data.length);
		this.onRelease = onRelease;
	}

	@Override
	public void release() {
		Runnable r = onRelease;
		onRelease = null;
		if (r != null) {
			r.run();
		}
	}
}
