/*
 * Holds one byte array whose ownership passes through it: the array is filled from a ByteBuffer's
 * remaining bytes or given by setData, and takeData hands it out once and clears it.
 */
package com.soldanor.buffer;

import java.nio.ByteBuffer;

public class ByteHolder {
   private byte[] data;

   public ByteHolder(ByteBuffer buffer) {
      this.data = new byte[buffer.remaining()];
      buffer.get(this.data);
   }

   public ByteHolder() {
      this.data = null;
   }

   public void setData(byte[] data) {
      assert (this.data == null);
      this.data = data;
   }

   public byte[] takeData() {
      assert (this.data != null);
      byte[] data = this.data;
      this.data = null;
      return data;
   }
}
