/*
 * A Splitter over a Rope that yields no elements: hasNext is always false and next always throws
 * NoSuchElementException. The rope is stored but never read.
 */
package com.soldanor.buffer;

import com.soldanor.data.Splitter;
import com.soldanor.data.TextSequence;

import java.util.NoSuchElementException;

class EmptyIterator
  implements Splitter
{
  final Rope source;

  EmptyIterator(Rope parent)
  {
    this.source = parent;
  }

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public TextSequence next() {
    throw new NoSuchElementException();
  }
}
