package com.soldanor.buffer;

import java.nio.charset.StandardCharsets;

/**
 * Converts text to UTF-8 bytes, optionally percent-encoding the bytes that are not
 * printable ASCII (and '%' itself) with the hex digits of {@link Text}.
 */
final class Utf8Codec
{
  private Utf8Codec() {
  }

  static byte[] toBytes(String text, boolean escape) {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    if (!escape) {
      return bytes;
    }
    byte[] hex = Text.getHexDigits();
    byte[] out = new byte[bytes.length * 3];
    int pos = 0;
    for (byte b : bytes) {
      int c = b & 0xff;
      if (c < 0x20 || c >= 0x7f || c == '%') {
        out[pos++] = '%';
        out[pos++] = hex[c >>> 4];
        out[pos++] = hex[c & 0xf];
      } else {
        out[pos++] = b;
      }
    }
    return java.util.Arrays.copyOf(out, pos);
  }

  /** Returns the percent-encoded form of the text. */
  static String encode(String text) {
    return new String(toBytes(text, true), StandardCharsets.US_ASCII);
  }
}
