/*
 * Wraps the JDK's standard Base64 encoder and decoder, and rejects null or empty input with
 * IllegalArgumentException before either call.
 */
package com.symero.utils.encrypt;

public final class Base64 {
  public static final String encode(byte[] plainTextArray) {
    if (null == plainTextArray || 0 >= plainTextArray.length) {
      throw new IllegalArgumentException("PLAIN_TEXT_ARRAY_IS_EMPTY");
    }

    return java.util.Base64.getEncoder()
      .encodeToString(plainTextArray);
  }

  public static final byte[] decode(String cipherText) throws Exception {
    if (null == cipherText || 0 >= cipherText.length()) {
      throw new IllegalArgumentException("CIPHER_TEXT_IS_EMPTY");
    }

    // Spaces are turned back into '+' first, so text whose plus signs became spaces through form
    // decoding of a query string still decodes.
    return java.util.Base64.getDecoder()
      .decode(cipherText
        .replaceAll(" ", "+")
      );
  }
}
