// Stands in for the servers' check of the syscode6 token that Main.stringFromJNI makes in the
// native library. Scheme (shared with stubs/native-lib/native-lib.c):
//   token(key) = lower-case hex SHA-256 of (key + ":" + SECRET)
// stringFromJNI(context, appId) gives token(appId); EMAPI requires syscode6 == token(appid).
// getCctvKeyJNI gives token("cctv"), getHKeMeterSecret gives token("meter").
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Token {
    public static final String SECRET = "galbefen-stub-secret";

    private Token() {}

    public static String of(String key) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((key + ":" + SECRET).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean check(String key, String token) {
        return key != null && token != null && of(key).equals(token);
    }
}
