/*
 * Checks that Base64 decoding gives back the encoded bytes and reads spaces as the '+' characters
 * they replaced.
 */
package com.symero.utils.encrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Base64Test {
  @Test
  void roundTripAndSpaceReadAsPlus() throws Exception {
    // The Chinese characters take several bytes each in UTF-8, so the round trip covers multibyte
    // text.
    String text = "你好, world";
    assertEquals(text, new String(Base64.decode(Base64.encode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8));
    // "++8=" is 0xfb 0xef; a URL query turns its '+' into spaces.
    assertArrayEquals(new byte[] { (byte) 0xfb, (byte) 0xef }, Base64.decode("  8="));
  }
}
