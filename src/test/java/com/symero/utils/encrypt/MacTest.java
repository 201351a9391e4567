/*
 * Checks Mac.encode for HMAC-SHA1 and HMAC-SHA256 against known key, message and hex results.
 */
package com.symero.utils.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class MacTest {
  @Test
  void rfcVectors() throws Exception {
    // US-ASCII bytes match the test key and message exactly. HexFormat then gives the lowercase
    // hex that the expected strings use.
    byte[] key = "Jefe".getBytes(StandardCharsets.US_ASCII);
    byte[] data = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);
    // RFC 2202 test case 2
    assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", HexFormat.of().formatHex(Mac.encode(key, data, Mac.Algorithm.HMACSHA1)));
    // RFC 4231 test case 2
    assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", HexFormat.of().formatHex(Mac.encode(key, data, Mac.Algorithm.HMACSHA256)));
  }
}
