// Stands in for EMAPI getWebAppConfig: where the web apps live (ActivityCallback.getWebAppConfig
// stores CP_WEBAPP_CONFIG, CPT_WEBAPP_CONFIG, SBT_CONFIG/SBT_WEBAPP_CONFIG, OSP_ and RTT_; the web
// views read isAvail and urlConfig {url, urlFailover, timeout}, the XBI list homeList). The URLs
// point at this server's /web/ pages; urlConfig's url and urlFailover, and homeList's url2 and
// url2Failover, without a query, as each web view appends its own (buildUrl, "?lang=...").
package stubs.server.api;

import java.util.LinkedHashMap;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetWebAppConfig implements Api {
    public String name() { return "getWebAppConfig"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang().toLowerCase();
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : Json.obj(q.data.map("config").get("webApps")).entrySet()) {
            Map<String, Object> app = Json.obj(e.getValue());
            String url = q.base + Data.s(app, "path");
            String failover = q.base + Data.s(app, "path") + "failover";
            int timeout = Data.i(app, "timeout");
            out.put(e.getKey(), Json.of(
                    "isAvail", app.get("isAvail"),
                    "urlConfig", Json.of("url", url, "urlFailover", failover, "timeout", timeout),
                    "homeList", Json.of("url", url + "?lang=" + lang + "&view=list", "url2", q.base + Data.s(app, "path"),
                            "url2Failover", q.base + Data.s(app, "path") + "failover", "timeout", timeout)));
        }
        return out;
    }
}
