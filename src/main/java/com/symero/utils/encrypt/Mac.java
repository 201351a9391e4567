/*
 * Computes an HMAC of a byte array with javax.crypto.Mac, after rejecting a null or empty key,
 * null or empty data and a null algorithm.
 */
package com.symero.utils.encrypt;

import javax.crypto.spec.SecretKeySpec;

public final class Mac {
  /**
   * The constant names double as JCA algorithm names, which are looked up case-insensitively, so
   * HMACSHA256 resolves to HmacSHA256.
   */
  public static enum Algorithm {
    HMACSHA1,
    HMACSHA256
  }

  public static final byte[] encode(byte[] keyArray, byte[] plainTextArray, Algorithm algorithm) throws Exception {
    if (null == keyArray || 0 >= keyArray.length) {
      throw new IllegalArgumentException("KEY_ARRAY_IS_EMPTY");
    }
    if (null == plainTextArray || 0 >= plainTextArray.length) {
      throw new IllegalArgumentException("PLAIN_TEXT_ARRAY_IS_EMPTY");
    }
    if (null == algorithm) {
      throw new IllegalArgumentException("ALGORITHM_IS_EMPTY");
    }

    javax.crypto.Mac m = javax.crypto.Mac.getInstance(algorithm.toString());
    // The same name tags the key spec. The result is 20 bytes for HMACSHA1 and 32 bytes for
    // HMACSHA256.
    m.init(new SecretKeySpec(keyArray, 0, keyArray.length, algorithm.toString()));

    return m.doFinal(plainTextArray);
  }
}
