/*
 * Runs three library calls and prints what each returns: a WHERE clause built from a JSON
 * condition list, an HMAC-256 token that is created and then verified with the same secret, and
 * the MD5 hex digest of a short string.
 */
import com.auth0.jwt.interfaces.DecodedJWT;
import com.symero.utils.db.DatabaseKit;
import com.symero.utils.encrypt.Jwt;
import com.symero.utils.encrypt.Md5;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Example {
  public static void main(String[] args) throws Exception {
    // Each entry gives its joining condition, column name, operator and value, and the Integer
    // array goes with "in".
    JSONArray conditions = new JSONArray()
        .put(new JSONObject().put("condition", "and").put("name", "status").put("symbol", "=").put("value", "on"))
        .put(new JSONObject().put("condition", "and").put("name", "id").put("symbol", "in").put("value", new Integer[] { 1, 2, 3 }));
    System.out.println("WHERE: " + DatabaseKit.composeWhereSql(conditions));

    HashMap<String, Object> claimMap = new HashMap<>();
    claimMap.put("name", "Alice");
    String token = Jwt.createHmac256Token("secret", "example", "user", new Date(System.currentTimeMillis() + 60000), null, new Date(), claimMap, "reader");
    // Verification only succeeds with the secret that signed the token and while the one-minute
    // expiry has not passed.
    DecodedJWT jwt = Jwt.getHmac256TokenClaim("secret", token);
    System.out.println("JWT: " + token);
    System.out.println("JWT name claim: " + jwt.getClaim("name").asString() + ", id: " + jwt.getId());

    System.out.println("MD5 of abc: " + Md5.encode("abc".getBytes(StandardCharsets.UTF_8)));
  }
}
