// Stands in for EMAPI getAppConfig: the app's remote settings (ActivityCallback case 4 and
// MainActivity.applyConfig read them: STARTAGAIN3.CODEPARAM, FORCE_UPDATE, and one object per
// setting code with CODEPARAM and EN/TC/SC, which become Main.routeCache's ConfigValues).
package stubs.server.api;

import java.util.LinkedHashMap;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetAppConfig implements Api {
    public String name() { return "getAppConfig"; }

    public Object answer(Request q) throws Refusal {
        q.str("lang");
        Map<String, Object> version = Json.obj(q.data.map("config").get("version"));
        long sent = q.json.get("version") instanceof Number ? ((Number) q.json.get("version")).longValue() : 0;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("FORCE_UPDATE", Json.of("CODEPARAM",
                sent < ((Number) version.get("minimum")).longValue() ? "Y" : "N"));
        out.put("MODE", Json.of("CODEPARAM", q.opt("mode", "")));
        for (Map.Entry<String, Object> e : Json.obj(q.data.map("config").get("appConfig")).entrySet()) {
            Map<String, Object> v = new LinkedHashMap<>();
            for (Map.Entry<String, Object> f : Json.obj(e.getValue()).entrySet()) {
                v.put(f.getKey(), String.valueOf(f.getValue()).replace("{base}", q.base));
            }
            out.put(e.getKey(), v);
        }
        return out;
    }
}
