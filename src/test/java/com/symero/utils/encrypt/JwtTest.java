/*
 * Creates HMAC-256 tokens and reads them back. The checks cover that each claim type keeps its
 * value, that standard fields survive, that the id differs for each token, that a wrong secret or
 * past expiry fails verification, and that an empty claim map is rejected.
 */
package com.symero.utils.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class JwtTest {
  private static final String SECRET = "secret";

  @Test
  void createAndReadBackHmac256Token() throws Exception {
    // JWT dates hold whole seconds.
    Date date = new Date(1700000000000L);
    // The expiry is one minute ahead, so the token still verifies while the test runs.
    Date expiresAt = new Date(System.currentTimeMillis() + 60000);
    HashMap<String, Object> claimMap = new HashMap<>();
    // There is one claim of each value type. 9000000000 is above the int maximum of 2147483647, so
    // it must come back through asLong.
    claimMap.put("admin", Boolean.TRUE);
    claimMap.put("born", date);
    claimMap.put("score", 1.5);
    claimMap.put("age", 42);
    claimMap.put("id", 9000000000L);
    claimMap.put("name", "Alice");

    // The arguments are secret, issuer, subject, expiry, two arguments left null here, the claims
    // and the audience.
    String token = Jwt.createHmac256Token(SECRET, "issuer", "subject", expiresAt, null, null, claimMap, "audience");
    DecodedJWT d = Jwt.getHmac256TokenClaim(SECRET, token);
    assertEquals(true, d.getClaim("admin").asBoolean());
    assertEquals(date, d.getClaim("born").asDate());
    assertEquals(1.5, d.getClaim("score").asDouble());
    assertEquals(42, d.getClaim("age").asInt());
    assertEquals(9000000000L, d.getClaim("id").asLong());
    assertEquals("Alice", d.getClaim("name").asString());
    assertEquals("issuer", d.getIssuer());
    assertEquals("subject", d.getSubject());
    assertEquals(List.of("audience"), d.getAudience());

    // The same inputs produce a new id, so the id is not derived from the claims.
    String again = Jwt.createHmac256Token(SECRET, "issuer", "subject", expiresAt, null, null, claimMap, "audience");
    assertNotEquals(d.getId(), Jwt.getHmac256TokenClaim(SECRET, again).getId());

    assertThrows(JWTVerificationException.class, () -> Jwt.getHmac256TokenClaim("wrong", token));
    // The expiry is a minute in the past, so verification must reject it even with the right
    // secret.
    String expired = Jwt.createHmac256Token(SECRET, null, null, new Date(System.currentTimeMillis() - 60000), null, null, claimMap);
    assertThrows(JWTVerificationException.class, () -> Jwt.getHmac256TokenClaim(SECRET, expired));
    assertEquals("CLAIM_MAP_IS_EMPTY", assertThrows(IllegalArgumentException.class, () -> Jwt.createHmac256Token(SECRET, null, null, null, null, null, new HashMap<>())).getMessage());
  }
}
