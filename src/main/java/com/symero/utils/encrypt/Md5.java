/*
 * Hashes bytes with MD5 and passes the 16-byte digest through byteArrayToHexString, which renders
 * it as 32 lowercase hex characters.
 */
package com.symero.utils.encrypt;

import java.security.MessageDigest;

public final class Md5 {
  public static final String byteArrayToHexString(byte[] dataArray) {
    if (null == dataArray || 0 >= dataArray.length) {
      throw new IllegalArgumentException("DATA_ARRAY_IS_EMPTY");
    }

    StringBuffer bf = new StringBuffer(dataArray.length * 2);
    for (int i = 0; i < dataArray.length; i++) {
      // Masking with 0xff maps the signed byte to 0..255. Values below 16 get a leading zero so
      // that each byte takes exactly two characters: for example, 0x0a becomes "0a", not "a".
      if ((dataArray[i] & 0xff) < 0x10) {
        bf.append("0");
      }
      bf.append(Long.toString(dataArray[i] & 0xff, 16));
    }
    return bf.toString();
  }

  public static final String encode(byte[] plainTextArray) throws Exception {
    if (null == plainTextArray || 0 >= plainTextArray.length) {
      throw new IllegalArgumentException("PLAIN_TEXT_ARRAY_IS_EMPTY");
    }

    MessageDigest md = MessageDigest.getInstance("MD5");
    byte[] digest = md.digest(plainTextArray);

    return byteArrayToHexString(digest).toLowerCase();
  }
}
