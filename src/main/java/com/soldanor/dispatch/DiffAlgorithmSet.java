/*
 * Represents a set of diff algorithms as a bitmask, plus a start value, the entry types it covers
 * and the algorithms it was built from. Both support checks test a flag against the same mask. The
 * text form prints a fixed string for the shared default array and lists the elements otherwise.
 * Package code builds instances through the constructor that takes a marker and reads fields
 * through the static accessors.
 */
package com.soldanor.dispatch;

import com.soldanor.dispatch.DiffAlgorithmEntry;
import com.soldanor.interfaces.data.DiffAlgorithm;

import java.util.Arrays;

final class DiffAlgorithmSet {
  private final int start;
  
  /**
   * A type or algorithm counts as supported when any of its flag bits overlaps this mask.
   */
  private final int mask;
  
  private final DiffAlgorithmEntry[] types;
  
  private final DiffAlgorithm[] algorithms;
  
  private static final String DEFAULT_ALGORITHMS_TEXT;
  
  // decodes the obfuscated literal
  static {
    char[] chars = "".toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      // The key repeats every seven characters, and each character is XORed with 39 combined with
      // the key for its position.
      switch (i % 7) {
        case 0:
          key = 79;
          break;
        case 1:
          key = 2;
          break;
        case 2:
          key = 6;
          break;
        case 3:
          key = 62;
          break;
        case 4:
          key = 73;
          break;
        case 5:
          key = 94;
          break;
        default:
          key = 61;
          break;
      }
      chars[i] = (char) (chars[i] ^ (39 ^ key));
      i++;
    }
    DEFAULT_ALGORITHMS_TEXT = new String(chars).intern();
  }
  
  private DiffAlgorithmSet(int start, int mask, DiffAlgorithmEntry[] types, DiffAlgorithm[] algorithms) {
    this.start = start;
    this.mask = mask;
    this.types = types;
    this.algorithms = algorithms;
  }
  
  public boolean supportsAlgorithm(DiffAlgorithm algo) {
    // The algorithm is mapped to its registry index, and that index's flags are ANDed with the
    // mask; for example, mask 0b0110 with flags 0b0010 gives true.
    int index = DiffAlgorithmRegistry.algorithmIndex(algo);
    return ((this.mask & DiffAlgorithmRegistry.flagsOf(index)) != 0);
  }
  
  public boolean supportsType(DiffAlgorithmEntry type) {
    return ((this.mask & type.getFlag()) != 0);
  }
  
  public DiffAlgorithmEntry[] getTypes() {
    return this.types;
  }
  
  public String toString() {
    // The comparison is by reference, so only the shared default array prints the fixed text; an
    // equal but separate array is listed element by element.
    return (this.algorithms == ItemContext.DEFAULT_ALGORITHMS) ? DEFAULT_ALGORITHMS_TEXT : Arrays.toString(this.algorithms);
  }
  
  static int getStart(DiffAlgorithmSet set) {
    return set.start;
  }
  
  /**
   * The marker argument is ignored; this constructor only lets package code reach the private one.
   */
  DiffAlgorithmSet(int start, int mask, DiffAlgorithmEntry[] types, DiffAlgorithm[] algorithms, AccessMarker marker) {
    this(start, mask, types, algorithms);
  }
  
  static int getMask(DiffAlgorithmSet set) {
    return set.mask;
  }
  
  static DiffAlgorithm[] getAlgorithms(DiffAlgorithmSet set) {
    return set.algorithms;
  }
}
