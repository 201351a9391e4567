/*
 * Checks the MD5 hex digest of a known input and the hex helper's padding.
 */
package com.symero.utils.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Md5Test {
  @Test
  void digestAndLeadingZeros() throws Exception {
    assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.encode("abc".getBytes(StandardCharsets.UTF_8)));
    // 0x0a must print as "0a" with its leading zero, 0xff as "ff", and 0 as "00".
    assertEquals("0aff00", Md5.byteArrayToHexString(new byte[] { 0x0a, (byte) 0xff, 0 }));
  }
}
