// Stands in for the drop-in module's token service (R.string.bramerel_auth_url, auth/token on the
// map server's host; com.bramerel.map.auth.user.UserRepository): it takes {appid, packageName,
// secret, signature} and, for an app of dropin.json's "apps" whose secret is token(appid)
// (stubs/README.md, "The token"), answers {idToken, expireTime}: the id token is a JWT
// (header.payload.signature, base64url) whose payload names the app (sub), its organization (which
// the module reads for its data collection) and the expiry; it is valid for an hour (expireTime in
// epoch milliseconds). Any other app gets HTTP 401.
package stubs.server.api;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Request;
import stubs.server.Token;

public class DropInToken implements Api {
    public String name() { return "/auth/token"; }

    public Object answer(Request q) {
        String appid = String.valueOf(q.json.get("appid"));
        Object secret = q.json.get("secret");
        for (Map<String, Object> app : DropIn.items(q, "apps")) {
            if (!appid.equals(Data.s(app, "appid")) || !Token.check(appid, secret == null ? null : String.valueOf(secret))) continue;
            long expire = System.currentTimeMillis() + 3600_000L;
            String jwt = part(Json.of("alg", "HS256", "typ", "JWT")) + "."
                    + part(Json.of("sub", appid, "organization", app.get("organization"), "exp", expire / 1000));
            return Json.of("idToken", jwt + "." + Token.of(jwt), "expireTime", expire);
        }
        return new Answer(401, "application/json; charset=utf-8",
                Json.write(Json.of("message", "invalid app id or secret")).getBytes(StandardCharsets.UTF_8));
    }

    private static String part(Object json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(Json.write(json).getBytes(StandardCharsets.UTF_8));
    }
}
