package com.soldanor.buffer2;

import com.soldanor.buffer.Rope;

import java.nio.charset.CharacterCodingException;

/**
 * Non thread-safe linked list buffer of Chunks. Chunks are assumed immutable,
 * that is their content cannot change. However, the position can be modified
 * (see the methods <tt>skip</tt> and <tt>splitFront</tt>).
 * <p>
 * Internally the chunks are linked in a circular (doubly linked) list so two
 * fields are enough to access its state. The <tt>size</tt> field is the total
 * remaining bytes in the buffer. The <tt>head</tt> field points to last node in
 * the list (i.e. the most recently added). The successor of a node contains the
 * Chunk positioned right before it in the raw data. Thus the first Chunk in the
 * raw data is the predecessor of the head.
 * <p>
 * For the archive, the <tt>nodeCount</tt> field contains the total nodes in the
 * list, while the <tt>chunkSize</tt> field is the preferred Chunk size for a
 * new GrowableChunk, based on the previous Chunks.
 * <p>
 * Small Chunks are copied into a GrowableChunk, which can accept new data until
 * its capacity is exhausted. When the number of nodes reaches
 * #COMPACT_THRESHOLD, the whole content is compacted into a single Chunk to
 * speed up traversals.
 */
public final class ChunkedByteBuffer implements Buffer {

	/* The initial preferred size of a new GrowableChunk */
	private static final int DEFAULT_CHUNK_SIZE = 50;

	/* Number of nodes that triggers a compaction */
	private static final int COMPACT_THRESHOLD = 10;

	static final int CHUNK_LIMIT = 1000;

	/**
	 * The reference to the head. Initially <tt>null</tt>.
	 */
	private Node head = null;

	/**
	 * The remaining bytes in the buffer.
	 */
	private int size = 0;

	/**
	 * The number of nodes in the list (i.e. the Chunks).
	 */
	private int nodeCount = 0;

	/**
	 * The preferred size of a new chunk.
	 */
	private int chunkSize = DEFAULT_CHUNK_SIZE;

	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;

	static {
		String[] strings = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000f';
		int offset = -1;
		while (packedLength > 0) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0:
						key = 21;
						break;
					case 1:
						key = 29;
						break;
					case 2:
						key = 108;
						break;
					case 3:
						key = 68;
						break;
					case 4:
						key = 114;
						break;
					case 5:
						key = 27;
						break;
					default:
						key = 64;
						break;
				}
				chars[j] = (char) (chars[j] ^ (58 ^ key));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(offset);
		}
		ENCODED_STRINGS = strings;
		DECODED_STRINGS = new String[2];
	}

	/********************************************************/

	private void appendNode(Chunk data) {
		assert (checkConsistency());
		Node node = new Node(data, null);
		if (head == null) {
			// a single node, linked to itself
			Node.setSuccessor(node, node);
			Node.setPredecessor(node, node);
		} else {
			// two nodes at least
			Node.setSuccessor(node, head);
			Node.setPredecessor(node, Node.getPredecessor(head));
			Node.setSuccessor(Node.getPredecessor(node), node);
			Node.setPredecessor(head, node);
		}
		head = node; // the new node becomes the head
		size += data.size();
		nodeCount += 1;
		assert (checkConsistency());
	}

	private void removeNode(final Node node) {
		assert (checkConsistency());
		assert (containsNode(node));
		this.size -= Node.getChunk(node).size();
		this.nodeCount -= 1;
		if (head == node) {
			// we have to update the head
			if (Node.getSuccessor(node) == node) {
				// the last node always implies empty
				assert (size == 0);
				assert (nodeCount == 0);
				head = null;

			} else {
				head = Node.getSuccessor(node);
			}
		} else {
			assert (head != null);
		}

		Node.setPredecessor(Node.getSuccessor(node), Node.getPredecessor(node));
		Node.setSuccessor(Node.getPredecessor(node), Node.getSuccessor(node));

		assert (checkConsistency());
	}

	private void initSingleNode(final Node node) {
		assert (checkConsistency());
		assert (head == null);
		assert (Node.getSuccessor(node) == node && Node.getPredecessor(node) == node);
		head = node;
		size += Node.getChunk(node).size();
		nodeCount += 1;
		assert (checkConsistency());
	}

	private boolean containsNode(Node node) {
		if (head == null) {
			return false;
		}
		if (head == node) {
			return true; // given node is the head
		}
		Node n = Node.getSuccessor(head);
		while (n != head) {
			if (n == node) {
				return true;
			}
			n = Node.getSuccessor(n);
		}
		return false;
	}

	/**
	 * Checks invariants and integrity.
	 */
	private boolean checkConsistency() {
		if (head != null) {
			assert (size > 0);
			assert (nodeCount > 0);
			int bytes = 0;
			Node n = head;
			for (int i = 0; i < nodeCount; i++) {
				assert (n != null);
				assert (i != 0 && n == head) == false;
				// Consistency between links...
				assert (n == Node.getSuccessor(Node.getPredecessor(n)) && n == Node.getPredecessor(Node.getSuccessor(n)));
				// The chunk must be non-empty...
				assert (!Node.getChunk(n).isEmpty());
				bytes += Node.getChunk(n).size();
				n = Node.getSuccessor(n);
			}
			assert (n == head); // circular
			assert (bytes == size);
		} else {
			assert (size == 0);
			assert (nodeCount == 0);
		}
		return true;
	}

	@Override
	public void release() {
		checkConsistency();
		if (head != null) {
			Node node = head;
			do {
				Node.getChunk(node).release();
				node = Node.getSuccessor(node);
			} while (node != head);
		}
	}

	/**
	 * Constructor. Creates an empty buffer.
	 */
	public ChunkedByteBuffer() {
		assert (checkConsistency());
	}

	private Node firstNode() {
		if (head == null) {
			// empty
			return null;
		}
		return Node.getPredecessor(head);
	}

	/**
	 * Appends the given chunk, which is either stored directly or emptied.
	 */
	public void append(ByteArrayChunk buffer) {
		boolean stored = offerChunk(buffer, true);
		assert (stored || buffer.isEmpty());
	}

	/**
	 *
	 * @param c
	 * @param allowDirectSharing
	 * @return true if c was stored directly, false if c was stored indirectly or
	 *         ignored
	 */
	private boolean offerChunk(Chunk c, boolean allowDirectSharing) {
		assert (checkConsistency());
		if (nodeCount >= COMPACT_THRESHOLD) {
			// too many nodes, compacting them in a single chunk
			byte[] bytes = takeBytes(decode(-19098, 13811));
			assert (isEmpty());
			// a new node has to be created
			appendNode(new ByteArrayChunk(bytes, null));
			// recalculate the chunkSize value
			if (bytes.length > chunkSize * 2) {
				chunkSize = bytes.length;
			} else {
				chunkSize *= 2;
			}
		}

		if (c.isEmpty()) {
			assert (checkConsistency());
			return false;
		}

		// try to save as is...
		if (head != null && (Node.getChunk(head) instanceof GrowableChunk)) {

			// check if there is enough space to write the new chunk as a whole
			GrowableChunk gc = (GrowableChunk) Node.getChunk(head);

			if (gc.getFreeSpace() >= c.size()) { // yes it is

				size += c.size();

				// put the chunk at the end of the available space
				gc.append(c);
				assert (c.isEmpty());

				assert (checkConsistency());
				return false;
			}
		}

		// The chunk does not fit in the last growable chunk...
		if (c.size() <= (chunkSize / 2)) {

			// we copy the content in a newly allocated buffer,
			// assuming the average chunk will grow in size
			GrowableChunk buffer = new GrowableChunk(chunkSize);

			// copying the content in the new buffer
			buffer.append(c);
			assert (c.isEmpty());

			// and publish the new buffer
			appendNode(buffer);
			assert (checkConsistency());
			return false;

		} // else the chunk is too big

		if (c instanceof ByteArrayChunk || allowDirectSharing) {
			// store the big chunk directly
			appendNode(c);
			assert (checkConsistency());
			return true;
		}

		// copy the chunk as ByteArrayChunk
		byte[] data = c.takeByteArray();
		appendNode(new ByteArrayChunk(data, null));
		assert (c.isEmpty());
		assert (checkConsistency());
		return false;
	}

	public void appendAll(ChunkedByteBuffer buffer) {
		assert (checkConsistency());
		assert (buffer.checkConsistency());
		int expectedSize = size + buffer.size();
		Node node = buffer.firstNode();
		while (!buffer.isEmpty()) {
			buffer.removeNode(node);
			offerChunk(Node.getChunk(node), true);
			node = Node.getPredecessor(node);
		}
		assert (size == expectedSize);
		assert (buffer.isEmpty());
		assert (checkConsistency());
		assert (buffer.checkConsistency());
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public byte[] takeByteArray() {
		return takeBytes(decode(-19097, 4420));
	}

	private byte[] takeBytes(String tag) {
		assert (checkConsistency());
		byte[] array = new byte[size];
		int remaining = size;
		int copied = 0;
		// walking from the first node to the head
		Node node = firstNode();
		while (!isEmpty()) {
			System.arraycopy(Chunk.getArray(Node.getChunk(node)), Chunk.getPosition(Node.getChunk(node)), array, copied,
					Node.getChunk(node).size());
			copied += Node.getChunk(node).size();
			removeNode(node);
			node = Node.getPredecessor(node);
		}
		assert (copied == remaining);
		assert (checkConsistency());
		return array;
	}

	@Override
	public byte[] toByteArray() {
		assert (checkConsistency());
		byte[] array = new byte[size];
		int remaining = size;
		int copied = 0;
		// walking from the first node to the head
		Node node = firstNode();
		if (node != null) {
			do {
				System.arraycopy(Chunk.getArray(Node.getChunk(node)), Chunk.getPosition(Node.getChunk(node)), array,
						copied, Node.getChunk(node).size());
				copied += Node.getChunk(node).size();
				node = Node.getPredecessor(node);
			} while (node != firstNode());
		}
		assert (copied == remaining);
		assert (checkConsistency());
		return array;
	}

	/**
	 * Returns a contiguous chunk from the front of the buffer, aggregating the
	 * first nodes up to the given minimum size.
	 */
	@Override
	public Chunk getContiguous(int minimum) {
		assert (checkConsistency());
		Node node = firstNode();
		if (node == null) {
			// empty
			return ByteArrayChunk.EMPTY;
		} else if (node == head) {
			// single node
			return Node.getChunk(node);
		} else if (Node.getChunk(node).size() >= minimum) {
			// contiguous node
			return Node.getChunk(node);
		}

		// starting the aggregation walking predecessors
		// while we consume the input set as much as we can
		GrowableChunk last = new GrowableChunk(minimum);
		last.append(Node.getChunk(node));
		assert (Node.getChunk(node).isEmpty());

		// the first node now holds the aggregating chunk
		Node.setChunk(node, last);

		Node first = node;
		node = Node.getPredecessor(node);

		// adding subsequent chunks
		while (node != first) {
			if (Node.getChunk(node).size() <= last.getFreeSpace()) {
				// we are small enough (faster/easier aggregation)
				// we can consume this node
				removeNode(node);
				assert (!isEmpty());
				// writing data is easy
				int written = last.append(Node.getChunk(node));
				// update the total size
				size += written;
				assert (Node.getChunk(node).isEmpty());
				// moving to the next node
				node = Node.getPredecessor(node);
			} else {
				// the chunk does not fit, only a part of it is copied
				last.append(Node.getChunk(node));
				break;
			}
		}

		if (node == first) {
			/*
			 * in this case, all the other nodes have been consumed and the first one is
			 * the only one left.
			 */
			assert (Node.getPredecessor(node) == node && Node.getSuccessor(node) == node);
			assert (head == node);

		} else {
			/* in this case, other nodes are left. */
			assert (head != null);

		}

		assert (checkConsistency());

		return last;
	}

	@Override
	public Buffer splitFront(int pos) {
		assert (checkConsistency());
		assert (pos <= size);
		int expected = size - pos;
		int desired = pos;

		Node n = firstNode();
		Buffer b = null;
		if (n != null) {
			if (Node.getChunk(n).size() >= pos) {
				// this is the case in which the first node is valid
				if (Node.getChunk(n).size() == pos) {
					/*
					 * in this case the node will be removed consuming the chunk
					 */
					removeNode(n);
					b = Node.getChunk(n).splitFront(pos);

				} else {
					/*
					 * this node remains here, the head does not have to be updated with this access
					 */
					b = Node.getChunk(n).splitFront(pos);
					size -= pos;
				}
				pos = 0;

			} else {
				/* this is the really bad one, we may copy them */
				ChunkedByteBuffer cb = new ChunkedByteBuffer();
				Node walker = n;
				while (!isEmpty()) {
					if (Node.getChunk(walker).size() <= pos) {
						int cSize = Node.getChunk(walker).size();
						removeNode(walker);
						cb.offerChunk(Node.getChunk(walker), true);
						pos -= cSize;
						walker = Node.getPredecessor(walker);
					} else {
						// the last one to be written
						ByteArrayChunk c = (ByteArrayChunk) Node.getChunk(walker).splitFront(pos);
						size -= pos;
						cb.append(c);
						pos = 0;
						break;
					}
				}
				b = cb;
			}
			assert (b.size() == desired);
		} // keep b null
		assert (pos == 0);
		assert (size == expected);
		assert (checkConsistency());
		return b;
	}

	/**
	 * Advances the pointer of the given bytes.
	 *
	 * @param bytes -
	 *              number of bytes to skip.
	 */
	@Override
	public void skip(int bytes) {
		assert (checkConsistency());
		assert (bytes <= size);
		int expected = size - bytes;

		Node node = firstNode();
		while (!isEmpty()) {
			if (Node.getChunk(node).size() <= bytes) {
				/*
				 * the whole node is consumed
				 */
				removeNode(node);
				bytes -= Node.getChunk(node).size();
			} else {
				/*
				 * easy case, we must advance the position in this node only
				 */

				Node.getChunk(node).skip(bytes);
				size -= bytes;
				bytes = 0;
				break;
			}
			node = Node.getPredecessor(node);
		}

		assert (bytes == 0);
		assert (size == expected);
		assert (checkConsistency());
	}

	/**
	 * Copies this readable buffer in a destination byte array at an offset. Any
	 * change to the parameters will not be propagated to the buffer (i.e. plain
	 * byte copy).
	 *
	 * @param array
	 *            destination.
	 * @param arrayOffset
	 *            offset in the array.
	 */
	@Override
	public void copyInto(final byte[] array, int arrayOffset) {
		assert (checkConsistency());
		Node node = firstNode();
		if (node != null) {
			do {
				Node.getChunk(node).copyInto(array, arrayOffset);
				arrayOffset += Node.getChunk(node).size();
				node = Node.getPredecessor(node);
			} while (node != firstNode());
		}
		assert (checkConsistency());
	}

	private static ThreadLocal<GrowableChunk> pool;
	static {
		// per-thread cache used by writeTo
		pool = new ThreadBufferHolder();
	};

	@Override
	public void writeTo(Rope rope, boolean writeAll) throws CharacterCodingException {
		assert (checkConsistency());
		Node node = firstNode();
		if (node != null) {

			// per-thread cache used to aggregate small writes
			GrowableChunk buffer = pool.get();
			assert (buffer.isEmpty());
			try {
				Node prev = node;

				while (prev != head) {

					this.removeNode(prev);
					assert (!isEmpty());

					writeChunk(prev, rope, buffer, false);

					assert (Node.getChunk(prev).isEmpty());
					prev = Node.getPredecessor(prev);
				}

				assert (prev == head);
				assert (nodeCount == 1);

				// we are on the last one (prev == head)
				int prevSize = Node.getChunk(prev).size();
				this.removeNode(prev); // must be before retries...
				writeChunk(prev, rope, buffer, writeAll);

				assert (Node.getChunk(prev).isEmpty());
				if (!buffer.isEmpty()) {
					// the buffer contains some bytes to write
					// the prev node has been emptied
					// let's try to write the remaining bytes
					buffer.writeTo(rope, writeAll);
					if (!buffer.isEmpty()) {
						// some bytes are still pending
						assert (writeAll == false);

						if (buffer.size() <= prevSize) {

							// the left part can be kept into the single chunk:
							// reinsert, but reusing the same chunk

							Chunk c = Node.getChunk(prev);
							Chunk.setPosition(c, Chunk.getPosition(c) - buffer.size()); // backtrack
							buffer.clear();
							initSingleNode(prev);

						} else {
							// the left part of buffer is appended to the chunk
							// of the node, when it is growable
							if (Node.getChunk(prev) instanceof GrowableChunk) {
								((GrowableChunk) Node.getChunk(prev)).append(buffer);
								initSingleNode(prev);
							}
						}
					}

					if (!buffer.isEmpty()) {
						boolean stored = offerChunk(buffer, false);
						assert (!stored);
					}
					assert (buffer.isEmpty());
				}
			} finally {
				/* full reset */
				buffer.clear();
			}
		}
		assert (checkConsistency());
	}

	/**
	 *
	 * @param cache
	 *            - the per-thread cache used to aggregate small chunks
	 */
	private void writeChunk(Node node, Rope rope, GrowableChunk cache, boolean writeAll) throws CharacterCodingException {

		/* WRITE CACHING */
		assert (checkConsistency());
		// minimum free space kept in the cache
		final int MIN_SIZE = 20;
		assert (cache.getFreeSpace() >= MIN_SIZE);
		if (!cache.isEmpty()) {

			/*
			 * The cache still contains data: the chunk is appended to it.
			 */
			int written = cache.append(Node.getChunk(node));
			assert (Node.getChunk(node).isEmpty() || written >= MIN_SIZE);

			if (cache.getFreeSpace() < MIN_SIZE) {
				// under the limit, let's write from the cache
				cache.writeTo(rope, false);
				assert (cache.getFreeSpace() >= MIN_SIZE);

				if (!cache.isEmpty()) {
					assert (cache.size() <= MIN_SIZE);
					if (!Node.getChunk(node).isEmpty()) {
						assert (written >= MIN_SIZE);
						// let's rewind the position in the chunk to give back the unwritten
						// bytes (plain rewind with non changing byte array content)
						Chunk tmpChunk = Node.getChunk(node);
						Chunk.setPosition(tmpChunk, Chunk.getPosition(tmpChunk) - cache.size());
						cache.clear();
					}
				}
			}
		}
		assert (cache.getFreeSpace() >= MIN_SIZE);

		if (!Node.getChunk(node).isEmpty()) {
			if (cache.isEmpty() && writeAll) {
				// nothing cached, the chunk is written directly
				Node.getChunk(node).writeTo(rope, true);
				assert (Node.getChunk(node).isEmpty());

			} else if (Node.getChunk(node).size() < cache.getFreeSpace() - MIN_SIZE) {
				// THIS IS THE NORMAL CASE, just cache the chunk for later
				cache.append(Node.getChunk(node));
				assert (Node.getChunk(node).isEmpty());
				assert (cache.getFreeSpace() >= MIN_SIZE);

			} else {
				// the chunk is too big to be cached: it is written and the
				// remaining part is cached
				assert (cache.isEmpty());
				Node.getChunk(node).writeTo(rope, false);
				cache.append(Node.getChunk(node));
				assert (Node.getChunk(node).isEmpty());
				assert (cache.getFreeSpace() >= MIN_SIZE);
			}
		}

		assert (checkConsistency());
	}

	private static String decode(int id, int seed) {
		int index = (id ^ 0xffffb566) & 0xffff;
		if (ENCODED_STRINGS[index] == null) {
			return "";
		}
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int key;
			switch (chars[0] & 0xff) {
				case 0: key = 60; break;
				case 1: key = 187; break;
				case 2: key = 12; break;
				case 3: key = 160; break;
				case 4: key = 68; break;
				case 5: key = 163; break;
				case 6: key = 182; break;
				case 7: key = 167; break;
				case 8: key = 89; break;
				case 9: key = 239; break;
				case 10: key = 145; break;
				case 11: key = 196; break;
				case 12: key = 137; break;
				case 13: key = 225; break;
				case 14: key = 146; break;
				case 15: key = 38; break;
				case 16: key = 3; break;
				case 17: key = 210; break;
				case 18: key = 8; break;
				case 19: key = 59; break;
				case 20: key = 35; break;
				case 21: key = 176; break;
				case 22: key = 188; break;
				case 23: key = 197; break;
				case 24: key = 33; break;
				case 25: key = 132; break;
				case 26: key = 255; break;
				case 27: key = 252; break;
				case 28: key = 184; break;
				case 29: key = 119; break;
				case 30: key = 78; break;
				case 31: key = 150; break;
				case 32: key = 106; break;
				case 33: key = 230; break;
				case 34: key = 43; break;
				case 35: key = 209; break;
				case 36: key = 238; break;
				case 37: key = 28; break;
				case 38: key = 217; break;
				case 39: key = 121; break;
				case 40: key = 249; break;
				case 41: key = 26; break;
				case 42: key = 126; break;
				case 43: key = 30; break;
				case 44: key = 42; break;
				case 45: key = 71; break;
				case 46: key = 91; break;
				case 47: key = 14; break;
				case 48: key = 178; break;
				case 49: key = 109; break;
				case 50: key = 201; break;
				case 51: key = 58; break;
				case 52: key = 0; break;
				case 53: key = 112; break;
				case 54: key = 133; break;
				case 55: key = 66; break;
				case 56: key = 134; break;
				case 57: key = 185; break;
				case 58: key = 67; break;
				case 59: key = 48; break;
				case 60: key = 63; break;
				case 61: key = 108; break;
				case 62: key = 174; break;
				case 63: key = 162; break;
				case 64: key = 44; break;
				case 65: key = 169; break;
				case 66: key = 135; break;
				case 67: key = 251; break;
				case 68: key = 83; break;
				case 69: key = 19; break;
				case 70: key = 114; break;
				case 71: key = 226; break;
				case 72: key = 70; break;
				case 73: key = 54; break;
				case 74: key = 107; break;
				case 75: key = 61; break;
				case 76: key = 118; break;
				case 77: key = 216; break;
				case 78: key = 115; break;
				case 79: key = 213; break;
				case 80: key = 140; break;
				case 81: key = 128; break;
				case 82: key = 79; break;
				case 83: key = 191; break;
				case 84: key = 190; break;
				case 85: key = 40; break;
				case 86: key = 248; break;
				case 87: key = 53; break;
				case 88: key = 15; break;
				case 89: key = 203; break;
				case 90: key = 9; break;
				case 91: key = 179; break;
				case 92: key = 22; break;
				case 93: key = 41; break;
				case 94: key = 254; break;
				case 95: key = 29; break;
				case 96: key = 131; break;
				case 97: key = 97; break;
				case 98: key = 49; break;
				case 99: key = 159; break;
				case 100: key = 215; break;
				case 101: key = 180; break;
				case 102: key = 20; break;
				case 103: key = 232; break;
				case 104: key = 86; break;
				case 105: key = 244; break;
				case 106: key = 224; break;
				case 107: key = 50; break;
				case 108: key = 96; break;
				case 109: key = 208; break;
				case 110: key = 172; break;
				case 111: key = 183; break;
				case 112: key = 2; break;
				case 113: key = 161; break;
				case 114: key = 149; break;
				case 115: key = 250; break;
				case 116: key = 129; break;
				case 117: key = 242; break;
				case 118: key = 47; break;
				case 119: key = 24; break;
				case 120: key = 198; break;
				case 121: key = 56; break;
				case 122: key = 124; break;
				case 123: key = 221; break;
				case 124: key = 21; break;
				case 125: key = 39; break;
				case 126: key = 27; break;
				case 127: key = 253; break;
				case 128: key = 16; break;
				case 129: key = 155; break;
				case 130: key = 122; break;
				case 131: key = 231; break;
				case 132: key = 130; break;
				case 133: key = 202; break;
				case 134: key = 46; break;
				case 135: key = 23; break;
				case 136: key = 233; break;
				case 137: key = 218; break;
				case 138: key = 177; break;
				case 139: key = 90; break;
				case 140: key = 168; break;
				case 141: key = 37; break;
				case 142: key = 94; break;
				case 143: key = 227; break;
				case 144: key = 142; break;
				case 145: key = 76; break;
				case 146: key = 34; break;
				case 147: key = 52; break;
				case 148: key = 139; break;
				case 149: key = 193; break;
				case 150: key = 77; break;
				case 151: key = 157; break;
				case 152: key = 143; break;
				case 153: key = 111; break;
				case 154: key = 10; break;
				case 155: key = 92; break;
				case 156: key = 189; break;
				case 157: key = 120; break;
				case 158: key = 170; break;
				case 159: key = 245; break;
				case 160: key = 214; break;
				case 161: key = 45; break;
				case 162: key = 243; break;
				case 163: key = 171; break;
				case 164: key = 82; break;
				case 165: key = 136; break;
				case 166: key = 237; break;
				case 167: key = 220; break;
				case 168: key = 84; break;
				case 169: key = 127; break;
				case 170: key = 32; break;
				case 171: key = 240; break;
				case 172: key = 31; break;
				case 173: key = 18; break;
				case 174: key = 246; break;
				case 175: key = 100; break;
				case 176: key = 98; break;
				case 177: key = 138; break;
				case 178: key = 6; break;
				case 179: key = 153; break;
				case 180: key = 236; break;
				case 181: key = 101; break;
				case 182: key = 5; break;
				case 183: key = 241; break;
				case 184: key = 64; break;
				case 185: key = 173; break;
				case 186: key = 7; break;
				case 187: key = 166; break;
				case 188: key = 102; break;
				case 189: key = 186; break;
				case 190: key = 25; break;
				case 191: key = 73; break;
				case 192: key = 57; break;
				case 193: key = 151; break;
				case 194: key = 205; break;
				case 195: key = 105; break;
				case 196: key = 11; break;
				case 197: key = 17; break;
				case 198: key = 13; break;
				case 199: key = 164; break;
				case 200: key = 219; break;
				case 201: key = 104; break;
				case 202: key = 204; break;
				case 203: key = 125; break;
				case 204: key = 80; break;
				case 205: key = 55; break;
				case 206: key = 95; break;
				case 207: key = 85; break;
				case 208: key = 223; break;
				case 209: key = 192; break;
				case 210: key = 93; break;
				case 211: key = 158; break;
				case 212: key = 207; break;
				case 213: key = 229; break;
				case 214: key = 199; break;
				case 215: key = 62; break;
				case 216: key = 206; break;
				case 217: key = 234; break;
				case 218: key = 117; break;
				case 219: key = 36; break;
				case 220: key = 165; break;
				case 221: key = 69; break;
				case 222: key = 75; break;
				case 223: key = 141; break;
				case 224: key = 116; break;
				case 225: key = 211; break;
				case 226: key = 175; break;
				case 227: key = 147; break;
				case 228: key = 247; break;
				case 229: key = 152; break;
				case 230: key = 87; break;
				case 231: key = 194; break;
				case 232: key = 200; break;
				case 233: key = 113; break;
				case 234: key = 212; break;
				case 235: key = 123; break;
				case 236: key = 103; break;
				case 237: key = 181; break;
				case 238: key = 154; break;
				case 239: key = 99; break;
				case 240: key = 81; break;
				case 241: key = 156; break;
				case 242: key = 51; break;
				case 243: key = 72; break;
				case 244: key = 222; break;
				case 245: key = 74; break;
				case 246: key = 65; break;
				case 247: key = 148; break;
				case 248: key = 1; break;
				case 249: key = 4; break;
				case 250: key = 110; break;
				case 251: key = 144; break;
				case 252: key = 88; break;
				case 253: key = 228; break;
				case 254: key = 235; break;
				default: key = 195; break;
			}
			int evenKey = (seed & 0xff) - key;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - key;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int j = 0; j < chars.length; j++) {
				if (j % 2 == 0) {
					chars[j] = (char) (chars[j] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
				} else {
					chars[j] = (char) (chars[j] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
				}
			}
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

}
