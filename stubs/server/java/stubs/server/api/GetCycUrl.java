// Stands in for EMAPI getCycUrl: the cycling information page (cycling.json info.page, made
// absolute on this server, where WebPages answers it) in the request's language, with its title.
// ResponseHandler 23 (onUrlResult) reads {url}.
package stubs.server.api;

import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCycUrl implements Api {
    public String name() { return "getCycUrl"; }

    public Object answer(Request q) throws Refusal {
        Map<String, Object> info = Json.obj(q.data.map("cycling").get("info"));
        return Json.of("url", q.base + Data.s(info, "page") + "?lang=" + q.lang(), "title", Data.text(info, "title", q.lang()));
    }
}
