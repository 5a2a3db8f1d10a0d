/*
 * A StringText whose UTF-8 bytes are encoded once in the constructor and then returned by
 * getUtf8Bytes. The ASCII bytes come from the superclass.
 */
package com.soldanor.buffer;

public final class EncodedString extends StringText
{
  public EncodedString(String text)
  {
    super(text);
    this.utf8Bytes = Utf8Codec.toBytes(text, true);
  }

  @Override
  public byte[] getAsciiBytes() {
    return super.getAsciiBytes();
  }

  @Override
  public byte[] getUtf8Bytes() {
    return this.utf8Bytes;
  }
}
