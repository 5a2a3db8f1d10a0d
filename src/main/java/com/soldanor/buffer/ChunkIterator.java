/*
 * Splits a Rope into chunks between separator characters and returns each chunk as a new Rope. Two
 * cursors walk the same rope. The scanner looks ahead to measure the next chunk, and the reader
 * trails behind to copy it. Each next() copies the pending chunk and then scans ahead again.
 */
package com.soldanor.buffer;

import com.soldanor.data.Splitter;
import com.soldanor.data.TextSequence;

import java.util.NoSuchElementException;

class ChunkIterator
  implements Splitter
{
  private final ChunkCursor scanner;
  private final ChunkCursor reader;
  final Rope buffer;
  final char separator;
  private int pendingCount;

  ChunkIterator(Rope buffer, char separator) {
    this.buffer = buffer;
    this.separator = separator;
    this.scanner = new ChunkCursor(this.buffer);
    this.reader = new ChunkCursor(this.buffer);

    scanToSeparator();
  }

  @Override
  public boolean hasNext() {
    return !this.reader.isExhausted();
  }

  @Override
  public TextSequence next() {
    if (this.reader.isExhausted()) {
      throw new NoSuchElementException();
    }
    // pendingCount holds the length measured by the last scan, and a chunk that is still available
    // must be non-empty.
    assert (this.pendingCount > 0);
    Rope tmp = new Rope();
    this.reader.copyInto(this.pendingCount, tmp);

    scanToSeparator();

    return tmp;
  }

  // skips leading separators and records the length of the next chunk
  private void scanToSeparator() {
    int length = 0;
    while (!this.scanner.isExhausted()) {
      int l = this.scanner.skipUntil(this.separator);
      if (l == 0) {
        this.scanner.advance(1);
        length++;
      } else {
        this.pendingCount = l;
        break;
      }
    }
    // Advancing the reader past the separators the scanner skipped puts it at the chunk's start.
    // When only trailing separators were left, this moves the reader to the end and hasNext
    // becomes false.
    this.reader.advance(length);
  }

}
