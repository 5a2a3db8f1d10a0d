package com.soldanor.buffer2;

import com.soldanor.buffer.Rope;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class ChunkedByteBufferTest {

	private static byte[] bytes(int from, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (from + i);
		}
		return b;
	}

	@Test
	void bytesWrittenInManyChunksAreReadBackInOrder() {
		ChunkedByteBuffer buffer = new ChunkedByteBuffer();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		for (int i = 0; i < 40; i++) {
			byte[] b = bytes(i * 7, i % 3 == 0 ? 60 : 7);
			expected.writeBytes(b);
			buffer.append(new ByteArrayChunk(b, null));
		}
		assertEquals(expected.size(), buffer.size());
		assertArrayEquals(expected.toByteArray(), buffer.toByteArray());
		assertArrayEquals(expected.toByteArray(), buffer.takeByteArray());
		assertTrue(buffer.isEmpty());
	}

	@Test
	void splitFrontAndSkipAcrossChunks() {
		ChunkedByteBuffer buffer = new ChunkedByteBuffer();
		buffer.append(new ByteArrayChunk(bytes(0, 40), null));
		buffer.append(new ByteArrayChunk(bytes(40, 40), null));
		buffer.append(new ByteArrayChunk(bytes(80, 40), null));
		assertArrayEquals(bytes(0, 50), buffer.splitFront(50).toByteArray());
		buffer.skip(45);
		assertArrayEquals(bytes(95, 25), buffer.takeByteArray());
	}

	@Test
	void writeToKeepsAnIncompleteUtf8SequenceUntilItCompletes() throws Exception {
		byte[] text = "a\u00e9".getBytes(StandardCharsets.UTF_8);
		ChunkedByteBuffer buffer = new ChunkedByteBuffer();
		buffer.append(new ByteArrayChunk(new byte[] { text[0], text[1] }, null));
		Rope rope = new Rope();
		buffer.writeTo(rope, false);
		assertEquals("a", rope.flatten().asString());
		assertEquals(1, buffer.size());
		buffer.append(new ByteArrayChunk(new byte[] { text[2] }, null));
		buffer.writeTo(rope, true);
		assertEquals("a\u00e9", rope.flatten().asString());
		assertTrue(buffer.isEmpty());
	}

	@Test
	void writeAllRejectsATruncatedSequence() {
		ChunkedByteBuffer buffer = new ChunkedByteBuffer();
		buffer.append(new ByteArrayChunk(new byte[] { 'x', (byte) 0xC3 }, null));
		assertThrows(CharacterCodingException.class, () -> buffer.writeTo(new Rope(), true));
	}
}
