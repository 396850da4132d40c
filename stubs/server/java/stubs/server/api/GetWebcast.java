// Stands in for the webcast list (EMAPI getWebcast, the name this stand-in gives the request of the
// real-time page's webcast tab; webcast.ResponseHandler 0 reads the answer): REMARK (with the number
// of locations), ABOUT and WEBCASTS [{NAME, URL_LOC (the stream's code, live/<code>/playlist.m3u8 of
// LiveStream), MAP_URL (the location's map image, img/webcast/webcast_<code>.png of Images)}], from
// webcasts.json in the request's language.
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetWebcast implements Api {
    public String name() { return "getWebcast"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        Map<String, Object> w = q.data.map("webcasts");
        List<Object> out = new ArrayList<>();
        for (Object o : Json.arr(w.get("locations"))) {
            Map<String, Object> l = Json.obj(o);
            out.add(Json.of("NAME", Data.text(l, "name", lang), "URL_LOC", l.get("id"),
                    "MAP_URL", q.base + "img/webcast/webcast_" + l.get("id") + ".png"));
        }
        return Json.of("REMARK", String.format(Data.text(w, "remark", lang), out.size()), "ABOUT", Data.text(w, "about", lang),
                "WEBCASTS", out);
    }
}
