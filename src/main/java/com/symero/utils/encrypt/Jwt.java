/*
 * Builds and checks HMAC-SHA256 signed JSON Web Tokens with the auth0 java-jwt library.
 * createHmac256Token fills a builder with the header, whichever standard claims were given, a
 * token id and the caller's custom claims, then signs with the secret string. getHmac256TokenClaim
 * checks a token against a secret and returns its decoded claims. A token made by one only passes
 * the other when both use the same secret string.
 */
package com.symero.utils.encrypt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.symero.utils.string.StringKit;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Jwt {
  /**
   * 创建 JsonWebToken - HMAC256 哈希加密（加密、解密可分别在不同系统中实现）
   *
   * @param secret 密钥
   * @param issuer 签发者的 Token
   * @param subject 所面向的用户
   * @param expiresAt 过期时间
   * @param notBefore （比这时间）早的都不能接受
   * @param issuedAt 签发时间
   * @param claimMap 需要存储的信息
   * @param audience 接受者
   * @return 令牌 Token
   */
  public static final String createHmac256Token(String secret, String issuer, String subject, Date expiresAt, Date notBefore, Date issuedAt, HashMap<String, Object> claimMap, String... audience) throws Exception {
    if (null == secret || 0 >= secret.length()) {
      throw new IllegalArgumentException("SECRET_IS_EMPTY");
    }
    if (null == claimMap || 0 >= claimMap.size()) {
      throw new IllegalArgumentException("CLAIM_MAP_IS_EMPTY");
    }

    // Header
    Map<String, Object> hm = new HashMap<>();
    hm.put("alg", "HS256");
    hm.put("typ", "JWT");

    JWTCreator.Builder b = JWT.create();
    b = b.withHeader(hm);
    if (null != issuer) {
      b = b.withIssuer(issuer);
    }
    if (null != subject) {
      b = b.withSubject(subject);
    }
    if (null != expiresAt) {
      b = b.withExpiresAt(expiresAt);
    }
    if (null != notBefore) {
      b = b.withNotBefore(notBefore);
    }
    if (null != issuedAt) {
      b = b.withIssuedAt(issuedAt);
    }
    // The token id comes from StringKit.getUuidStr(true) and is the only claim that is not taken
    // from the arguments.
    b = b.withJWTId(StringKit.getUuidStr(true));
    // audience is null only when null is passed explicitly; a call with no audience arguments
    // gives an empty array, which still reaches withAudience.
    if (null != audience) {
      b = b.withAudience(audience);
    }

    // Declare Custom Claim Information For Token
    Iterator<Map.Entry<String, Object>> iter = claimMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Object> e = iter.next();
      // The claim type is chosen by the value's simple class name. A null value throws
      // NullPointerException here. Values of any other type are skipped without error and never
      // reach the token: a Float, a list, or a java.sql.Timestamp, whose simple name is
      // "Timestamp" and not "Date".
      String type = e.getValue().getClass().getSimpleName();
      if (type.equalsIgnoreCase("Boolean")) {
        // Boolean
        b = b.withClaim(e.getKey(), (Boolean) e.getValue());
      } else if (type.equalsIgnoreCase("Date")) {
        // Date
        b = b.withClaim(e.getKey(), (Date) e.getValue());
      } else if (type.equalsIgnoreCase("Double")) {
        // Double
        b = b.withClaim(e.getKey(), (Double) e.getValue());
      } else if (type.equalsIgnoreCase("Integer")) {
        // Integer
        b = b.withClaim(e.getKey(), (Integer) e.getValue());
      } else if (type.equalsIgnoreCase("Long")) {
        // Long
        b = b.withClaim(e.getKey(), (Long) e.getValue());
      } else if (type.equalsIgnoreCase("String")) {
        // String
        b = b.withClaim(e.getKey(), (String) e.getValue());
      }
    }

    // The header map above names HS256, matching this algorithm; changing one without the other
    // makes the header disagree with the signature.
    return b.sign(Algorithm.HMAC256(secret));
  }

  /**
   * 获取 Token 声明项 - HMAC256 哈希加密（加密、解密可分别在不同系统中实现）
   *
   * @param secret 密钥
   * @param token 令牌 Token
   * @return DecodedJWT
   */
  public static final DecodedJWT getHmac256TokenClaim(String secret, String token) throws Exception {
    if (null == secret || 0 >= secret.length()) {
      throw new IllegalArgumentException("SECRET_IS_EMPTY");
    }
    if (null == token || 0 >= token.length()) {
      throw new IllegalArgumentException("TOKEN_IS_EMPTY");
    }

    // verify throws rather than returns when the signature does not match this secret or the
    // token's time claims do not pass, so a returned DecodedJWT has passed those checks.
    JWTVerifier v = JWT.require(Algorithm.HMAC256(secret)).build();
    return v.verify(token);
  }
}
