/*
 * Splits a Slice on a separator character into sub-slices, including empty ones. hasNext finds the
 * next token's bounds and caches them in matchStart and matchEnd. next returns that sub-slice and
 * sets matchStart to -1, so the following hasNext moves past the separator.
 */
package com.soldanor.buffer;

import com.soldanor.data.Splitter;

import java.util.NoSuchElementException;

class TokenIterator
  implements Splitter
{
  final Slice source;
  private final char separator;
  private int matchEnd = -1;
  private int matchStart = -1;

  private TokenIterator(Slice parent, char separator) {
    this.source = parent;
    this.separator = separator;
  }

  TokenIterator(Slice parent, char separator, Sentinel tag) {
    this(parent, separator);
  }

  @Override
  public boolean hasNext() {
    if (this.matchStart >= 0)
      return true;
    if (this.matchEnd >= Slice.lengthOf(this.source)) {
      return false;
    }
    // Example for "a,,b": the bounds go (0,1) for "a", then (2,2) for "", then (3,4) for "b", then
    // matchEnd 4 reaches the length and iteration stops. An empty source yields one empty token.
    this.matchStart = (this.matchEnd + 1);
    this.matchEnd = this.source.indexOf(this.separator, this.matchStart);
    if (this.matchEnd < 0) {
      this.matchEnd = Slice.lengthOf(this.source);
    }
    return true;
  }

  @Override
  public Slice next() {
    if ((this.matchStart < 0) &&
      (!hasNext())) {
      throw new NoSuchElementException();
    }

    Slice result = this.source.subSlice(this.matchStart, this.matchEnd);
    this.matchStart = -1;
    return result;
  }

}
