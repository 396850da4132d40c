// Stands in for EMAPI getMapViewNotice: the notices shown above the map's bottom menu
// (JsonResultRenderer reads a JSON array of {text, bgColor, textColor, url}). Only notices in
// force now, and within their hours if they have any; none gives an empty body (the row hides).
package stubs.server.api;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetMapViewNotice implements Api {
    public String name() { return "getMapViewNotice"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.str("lang").toUpperCase();
        LocalDateTime now = q.now().toLocalDateTime();
        List<Object> out = new ArrayList<>();
        for (Object o : Json.arr(q.data.map("config").get("mapNotices"))) {
            Map<String, Object> n = Json.obj(o);
            if (now.isBefore(LocalDateTime.parse(Data.s(n, "from"))) || now.isAfter(LocalDateTime.parse(Data.s(n, "to")))) continue;
            if (n.get("hours") != null) {
                List<Object> h = Json.arr(n.get("hours"));
                int from = ((Number) h.get(0)).intValue(), to = ((Number) h.get(1)).intValue();
                if (now.getHour() < from || now.getHour() >= to) continue;
            }
            out.add(Json.of("text", Data.text(n, "text", lang), "bgColor", n.get("bgColor"), "textColor", n.get("textColor"),
                    "url", q.base + "web/" + n.get("page") + "?lang=" + lang.toLowerCase()));
        }
        return out.isEmpty() ? "" : out;
    }
}
