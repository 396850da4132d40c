// Stands in for EMAPI getDynamicAppShortcut: the server's list of home-screen shortcuts
// (ActivityCallback case 8 and ShortCutPagerAdapter read id, type, enabled, imageUrl and
// titleEn/titleTc/titleSc). Icons are served by this server's /img/ path.
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetDynamicAppShortcut implements Api {
    public String name() { return "getDynamicAppShortcut"; }

    public Object answer(Request q) throws Refusal {
        List<Object> out = new ArrayList<>();
        for (Object o : Json.arr(q.data.map("config").get("shortcuts"))) {
            Map<String, Object> s = Json.obj(o);
            out.add(Json.of("id", s.get("id"), "type", s.get("type"), "enabled", s.get("enabled"),
                    "imageUrl", q.base + "img/shortcut/" + s.get("id") + ".png",
                    "titleEn", Data.text(s, "title", "EN"), "titleTc", Data.text(s, "title", "TC"),
                    "titleSc", Data.text(s, "title", "SC")));
        }
        return out;
    }
}
