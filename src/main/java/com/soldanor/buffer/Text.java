/*
 * Abstract base for text values that expose ASCII, UTF-8 and raw byte forms; subclasses define
 * equality, and toString returns getText. Static helpers encode strings through AsciiCodec and
 * Utf8Codec and check whether a string can be encoded as ASCII. Class initialisation fills a
 * hex-digit table, creates a three-slot resource pool when none is set, and installs a per-thread
 * ASCII encoder only when assertions are enabled.
 */
package com.soldanor.buffer;

import com.soldanor.init.DebugFlag;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

public abstract class Text
{
  /**
   * Byte forms stored by subclasses; each stays null until a subclass assigns it.
   */
  protected byte[] asciiBytes = null;

  protected byte[] utf8Bytes = null;

  private static final byte[] hexDigits = new byte[16];

  public static final byte[] emptyBytes = new byte[0];

  public static final byte[] emptyBuffer = new byte[0];

  public static final String hashSeparator = "#";

  public static final String dollarSeparator = "$";

  public static String encodeAscii(String text)
  {
    assert (text != null);
    byte[] bytes = AsciiCodec.toBytes(text, false);
    return new String(bytes, StandardCharsets.US_ASCII);
  }

  public static String encodeString(String text) {
    assert (text != null);
    return Utf8Codec.encode(text);
  }

  /**
   * Requests the UTF-8 form so that a subclass which computes it lazily does the work now; the
   * returned array is discarded.
   */
  public void prepareBytes() {
    getUtf8Bytes();
  }

  public abstract byte[] getAsciiBytes();

  public int asciiLength() {
    return getAsciiBytes().length;
  }

  public abstract byte[] getUtf8Bytes();

  public int utf8Length() {
    return getUtf8Bytes().length;
  }

  public abstract boolean isValid();

  public abstract byte[] getRawBytes();

  public abstract String getText();

  @Override
  public abstract boolean equals(Object other);

  @Override
  public abstract int hashCode();

  private static ThreadLocal<CharsetEncoder> encoderCache = null;

  private static DebugFlag[] resourcePool;

  private static boolean initEncoder() {
    encoderCache = new AsciiEncoderHolder();
    return true;
  }

  public static boolean canEncodeAscii(String text) {
    if (encoderCache != null) {
      // A CharsetEncoder keeps internal state, so each thread reuses its own. Without the cache,
      // every call creates a fresh ASCII encoder.
      return encoderCache.get().canEncode(text);
    }
    return StandardCharsets.US_ASCII.newEncoder().canEncode(text);
  }

  @Override
  public final String toString()
  {
    return getText();
  }

  static byte[] getHexDigits() {
    return hexDigits;
  }

  static {
    // When no pool is set, creates one with three null slots.
    if (getResourcePool() == null) {
      setResourcePool(new DebugFlag[3]);
    }

    // Indices 0 to 9 map to the ASCII digits '0' to '9', and indices 10 to 15 map to 'A' to 'F'.
    for (int i = 0; i <= 9; i++) {
      hexDigits[i] = ((byte)(48 + i));
    }
    for (int i = 10; i < 16; i++) {
      hexDigits[i] = ((byte)(65 + (i - 10)));
    }

    // the per-thread encoder cache is only installed when assertions are enabled
    assert (initEncoder());
  }

  public static void setResourcePool(DebugFlag[] value)
  {
    resourcePool = value;
  }

  public static DebugFlag[] getResourcePool()
  {
    return resourcePool;
  }

}
