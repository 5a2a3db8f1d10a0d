package com.soldanor.buffer;

import java.nio.charset.StandardCharsets;

/**
 * A Text holding a String; its byte forms are computed on first use.
 */
public class StringText extends Text
{
  protected final String text;

  public StringText(String text) {
    this.text = text;
  }

  @Override
  public byte[] getAsciiBytes() {
    if (this.asciiBytes == null) {
      this.asciiBytes = AsciiCodec.toBytes(this.text, false);
    }
    return this.asciiBytes;
  }

  @Override
  public byte[] getUtf8Bytes() {
    if (this.utf8Bytes == null) {
      this.utf8Bytes = Utf8Codec.toBytes(this.text, false);
    }
    return this.utf8Bytes;
  }

  @Override
  public boolean isValid() {
    return this.text != null;
  }

  @Override
  public byte[] getRawBytes() {
    return this.text.getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public String getText() {
    return this.text;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof StringText && this.text.equals(((StringText) other).text);
  }

  @Override
  public int hashCode() {
    return this.text.hashCode();
  }
}
