package com.soldanor.buffer;

import java.nio.charset.StandardCharsets;

/**
 * Converts text to US-ASCII bytes: either plainly, where a char outside ASCII becomes '?',
 * or percent-encoded as {@link Utf8Codec} does.
 */
final class AsciiCodec
{
  private AsciiCodec() {
  }

  static byte[] toBytes(String text, boolean escape) {
    return escape ? Utf8Codec.toBytes(text, true) : text.getBytes(StandardCharsets.US_ASCII);
  }
}
