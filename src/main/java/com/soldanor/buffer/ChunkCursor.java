/*
 * Walks a Rope's chunk list with an iterator, holding the current chunk and an offset into it.
 * Read-only steps (advance, copyInto, read, skipUntil) move the cursor and clear positioned,
 * leaving the rope intact. Consuming steps (skip, transferInto) need positioned, meaning the
 * cursor sits at the rope's start. They trim the rope as they go by moving its start, lowering its
 * size or removing spent chunks through the iterator. loadChunk fetches the next chunk lazily once
 * the current one is used up.
 */
package com.soldanor.buffer;

import com.soldanor.util.AsciiString;

import java.util.Iterator;

final class ChunkCursor {

	final Rope buffer;
	private Iterator<char[]> chunks;
	private char[] chunk;
	/**
	 * Index of the next unread char in chunk; 0 whenever chunk is null.
	 */
	private int offset;
	/**
	 * True while the cursor stands at the rope's first unread char, which consuming moves require.
	 */
	private boolean positioned;
	
	ChunkCursor(Rope text) {
		this.buffer = text;
		assert Rope.getChunks(buffer).size() > 1;
		this.chunks = Rope.getChunks(buffer).iterator();
		assert this.chunks.hasNext();
		this.chunk = this.chunks.next();
		// The first chunk is read from the rope's start offset; later chunks are read from index
		// 0.
		this.offset = Rope.getStart(buffer);
		this.positioned = true;
		assert checkInvariants();
	}
	
	private boolean checkInvariants() {
		assert Rope.checkInvariantsOf(buffer);
		if (chunk != null) { // bounds
			assert offset < chunk.length;
		} else {
			assert offset == 0;
		}
		if (positioned) { // iterator points to first unread chunk
			if (chunk != null) {
				assert !Rope.getChunks(buffer).isEmpty();
				assert chunk == Rope.getChunks(buffer).getFirst();
			} else if (Rope.getChunks(buffer).isEmpty()) { // buffer and cursor are empty
				assert !chunks.hasNext();
			} else { // buffer is not empty, but cursor is
				assert chunks.hasNext();
				char[] next = chunks.next();
				assert next == Rope.getChunks(buffer).getFirst();
				// Taking next above advanced the iterator, so it is rebuilt to leave the cursor
				// where it was.
				chunks = Rope.getChunks(buffer).iterator(); // reset iterator
			}
			assert offset == Rope.getStart(buffer);
		} else { // iterator points to first chunk that contains unread char
			if (chunk != null) {
				assert Rope.canSplitAt(chunk[offset]);
			} else if (chunks.hasNext()) { // cursor is not exhausted
				char[] next = chunks.next();
				assert Rope.canSplitAt(next[0]);
				
				// find the chunk in the list and reposition the iterator just before it
				Iterator<char[]> ahead = Rope.getChunks(buffer).iterator();
				Iterator<char[]> behind = Rope.getChunks(buffer).iterator();
				// behind trails ahead by one chunk, so it ends just before the matched chunk.
				for (;;) {
					assert ahead.hasNext();
					if (ahead.next() == next) break;
					behind.next();
				}
				chunks = behind;
				return true;
			}
		}
		return true;
	}
	
	public void advance(int count) {
		move(count, false, null);
	}
	
	public void copyInto(int n, Rope text) {
		move(n, false, text);
	}
	
	public void transferInto(int n, Rope text) {
		assert positioned;
		move(n, true, text);
		assert positioned;
	}
	
	public void skip(int n) {
		assert positioned;
		move(n, true, null);
		assert positioned;
	}
	
	/**
	 * Skips chars until ch is next, leaving ch unread, and returns the count skipped. Example:
	 * remaining "abc:d" with ':' returns 3. If ch never occurs, the cursor ends exhausted.
	 */
	public int skipUntil(char ch) {
		assert checkInvariants();
		loadChunk();
		int total = 0;
		read_more:
		for (;;) {
			while (offset < chunk.length) {
				if (chunk[offset] == ch) break read_more;
				positioned = false;
				++offset;
				++total;
			}
			// current chunk is exhausted
			positioned = false;
			chunk = null;
			offset = 0;
			if (chunks.hasNext()) {
				loadChunk();
			} else {
				assert isExhausted();
				break;
			}
		}
		assert checkInvariants();
		return total;
	}
	
	/**
	 * Copies the next n chars into a new AsciiString, crossing chunks as needed; n must not exceed
	 * what remains.
	 */
	public AsciiString read(int n) {
		assert checkInvariants();
		if (n == 0) return AsciiString.EMPTY;
		loadChunk();
		var output = new char[n];
		int pos = 0;
		move: for (;;) {
			int amount = chunk.length - offset;
			positioned = false;
			if (amount > n) {
				System.arraycopy(chunk, offset, output, pos, n);
				offset += n;
				pos += n;
				break move;
			}
			if (amount == n) {
				System.arraycopy(chunk, offset, output, pos, n);
				chunk = null;
				offset = 0;
				pos += n;
				break move;
			}
			System.arraycopy(chunk, offset, output, pos, amount);
			chunk = null;
			offset = 0;
			n -= amount;
			pos += amount;
			loadChunk();
		}
		assert pos == output.length;
		assert checkInvariants();
		return AsciiString.of(output, 0, output.length);
	}
	
	public boolean isExhausted() {
		return chunk == null && !chunks.hasNext();
	}
	
	/**
	 * Moves n chars forward, appending them to out when given; with consume, the rope drops them
	 * too. Example: at offset 3 of an 8-char chunk with n=7, it takes 5 chars, then 2 from the
	 * next chunk.
	 */
	private void move(int n, boolean consume, Rope out) {
		assert checkInvariants();
		if (n == 0) return;
		loadChunk();
		move: for (;;) {
			int amount = chunk.length - offset;
			if (consume) {
				assert positioned;
			} else {
				positioned = false;
			}
			if (amount > n) { // read n chars out of current chunk
				if (out != null)  {
					out.appendRange(chunk, offset, n);
				}
				if (consume)  {
					// For a partial chunk, the rope's start moves inside the chunk rather than the
					// chunk being cut.
					Rope.setStart(buffer, Rope.getStart(buffer) + n);
					Rope.setSize(buffer, Rope.getSize(buffer) - n);
					Rope.compactOf(buffer);
				}
				offset += n;
				break move;
			}
			if (amount == n) { // read n chars out of current chunk and finish
				if (out != null)  {
					out.appendRange(chunk, offset, n);
				}
				if (consume) {
					// remove() drops the chunk last returned by next(), which is the current one.
					chunks.remove();
					Rope.setStart(buffer, 0);
					Rope.setSize(buffer, Rope.getSize(buffer) - n);
				}
				chunk = null;
				offset = 0;
				break move;
			}
			// read some chars from current chunk and pass to the next one
			if (out != null)  {
				out.appendRange(chunk, offset, amount);
			}					
			if (consume)  {
				chunks.remove();
				Rope.setStart(buffer, 0);
				Rope.setSize(buffer, Rope.getSize(buffer) - amount);
			}
			chunk = null;
			offset = 0;
			n -= amount;
			loadChunk();
			if (consume) {
				// After whole chunks are consumed, the cursor is again at the rope's front.
				positioned = true;
				assert checkInvariants();
			}
		}
		assert checkInvariants();
	}

	/**
	 * Fetches a chunk only when none is held; at least one chunk must remain.
	 */
	private void loadChunk() {
		if (chunk == null) {
			assert chunks.hasNext();
			positioned = false;
			chunk = chunks.next();
			offset = 0;
		}
		assert checkInvariants();
	}
}
