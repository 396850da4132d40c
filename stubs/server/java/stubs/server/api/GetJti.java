// Stands in for EMAPI getJti: the journey time indicators of jti.json, each destination's drive
// time now over roads.json (Roads: rush hours slower, tunnels most). JourneyTimeFetcher reads
// [{cat_id, cat_name, data [{id, lat, lon, name, imgLink, ui_mode, realTimeDatas [{destination_id,
// destination_name, capture_date, journey_type (1: minutes), journey_data (the minutes), color_hex
// (green, amber, red by the time against the free-flow time), journey_desc, img (the harbour tunnel
// driven through: CH, EH, WH or empty)}]}]}]. An indicator of ui_mode 1 or 2 gives the times via
// the harbour tunnels, its destination ids CH, EH or WH (MarkerViewBuilder shows their icons).
package stubs.server.api;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Roads;

public class GetJti implements Api {
    public String name() { return "getJti"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        ZonedDateTime now = q.now();
        ZonedDateTime free = now.withHour(3);
        List<Object> out = new ArrayList<>();
        for (Object co : Json.arr(q.data.map("jti").get("categories"))) {
            Map<String, Object> cat = Json.obj(co);
            List<Object> data = new ArrayList<>();
            for (Object io : Json.arr(cat.get("items"))) {
                Map<String, Object> it = Json.obj(io);
                List<Object> times = new ArrayList<>();
                for (Object dobj : Json.arr(it.get("dests"))) {
                    Map<String, Object> d = Json.obj(dobj);
                    double lat = Data.d(it, "lat"), lon = Data.d(it, "lon");
                    List<Roads.Step> path = Roads.path(q.data, 'D', lat, lon, Data.d(d, "lat"), Data.d(d, "lon"), now);
                    if (path == null) continue;
                    double min = 0, freeMin = 0;
                    String img = "";
                    for (Roads.Step s : path) {
                        min += Roads.driveMinutes(s, now);
                        freeMin += Roads.driveMinutes(s, free);
                        // the harbour tunnel driven through: CHT gives CH (EHC EH, WHC WH)
                        if (s.edge.containsKey("tunnel")) img = String.valueOf(s.edge.get("tunnel")).charAt(0) + "H";
                    }
                    long m = Math.max(1, Math.round(min));
                    double ratio = min / Math.max(0.1, freeMin);
                    times.add(Json.of("destination_id", d.get("id"), "destination_name", Data.text(d, "name", lang),
                            "capture_date", GetCarparkDetail2.stamp(now), "journey_type", "1", "journey_data", String.valueOf(m),
                            "color_hex", ratio < 1.3 ? "2E7D32" : ratio < 2 ? "F9A825" : "C62828",
                            "journey_desc", m + (lang.equals("EN") ? " min" : lang.equals("TC") ? " 分鐘" : " 分钟"), "img", img));
                }
                data.add(Json.of("id", it.get("id"), "lat", it.get("lat"), "lon", it.get("lon"), "name", Data.text(it, "name", lang),
                        "imgLink", q.base + "img/jti/" + it.get("id") + ".png", "ui_mode", it.get("ui_mode"), "realTimeDatas", times));
            }
            out.add(Json.of("cat_id", cat.get("id"), "cat_name", Data.text(cat, "name", lang), "data", data));
        }
        return out;
    }
}
