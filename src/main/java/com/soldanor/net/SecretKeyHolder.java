/*
 * Pairs a SecretKey with the bytes its getEncoded call returns, taken once at construction.
 * Separately it keeps one process-wide passphrase string, which other classes read and reset
 * through the static accessors.
 */
package com.soldanor.net;

import javax.crypto.SecretKey;

 /** 
  *   Holds a secret key together with its encoded form. 
  */
 public class SecretKeyHolder {

     ///////////////////////////////////////////////////////////////////////////
     // PRIVATE FIELDS
     // 
     private byte[] encodedKey;        
     private SecretKey secretKey = null;
     /**
      * Static and unsynchronized. The static block sets it to an empty string at class load, but
      * setPassphrase can still store null later.
      */
     private static String passphrase;

     public byte[] getEncodedKey() {
         return encodedKey;
         }

     public SecretKey getSecretKey() {
         return secretKey;
         }

     public SecretKeyHolder(SecretKey secretKey) {
      this.secretKey = secretKey;
      // A null key throws NullPointerException here. The encoded form is taken once, so it is not
      // refreshed afterward.
      this.encodedKey = secretKey.getEncoded();
      }

     
     public static void setPassphrase(String passphrase) {
         SecretKeyHolder.passphrase = passphrase;
         }

     public static String getPassphrase() {
         return passphrase;
         }
     static {
      if (getPassphrase() == null)
         setPassphrase("");
         }
}
