// Stands in for EMAPI getnsr: the no-stopping restrictions ("nsr" of the roads of roads.json) on
// roads passing within "radius" metres (default 300) of loc {lat, lon}. MapDataCallback 0/1 reads
// [{VEHICLE_TY, TIME_ZONE, EFFECTIVE, REMARKS, TIME_ZONE_COLOR (RRGGBB), TIME_ZONE_COLOR_NAME, LOCS
// [[lat, lon], ..]}]; lineMode TIME colours by the hours (24 hours red, part of the day amber),
// VTYPE by the vehicles restricted (all red, goods vehicles blue). REMARKS says whether it is in
// force at the clock.
package stubs.server.api;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetNsr implements Api {
    public String name() { return "getnsr"; }

    public Object answer(Request q) throws Refusal {
        double lat, lon;
        if (q.raw("loc") instanceof Map) {
            Map<String, Object> loc = Json.obj(q.raw("loc"));
            try {
                lat = Double.parseDouble(String.valueOf(loc.get("lat")));
                lon = Double.parseDouble(String.valueOf(loc.get("lon")));
            } catch (NumberFormatException e) {
                throw new Refusal("Invalid parameter: loc");
            }
        } else {
            lat = q.num("lat");
            lon = q.num("lon");
        }
        double radius = q.optNum("radius", 300);
        boolean byTime = !"VTYPE".equals(q.opt("lineMode", "TIME"));
        String lang = q.lang();
        boolean en = lang.equals("EN");
        Map<String, Object> g = q.data.map("roads");
        Map<String, Map<String, Object>> nodes = new HashMap<>();
        for (Object o : Json.arr(g.get("nodes"))) nodes.put(Data.s(Json.obj(o), "id"), Json.obj(o));
        LocalTime t = q.now().toLocalTime();
        List<Object> out = new ArrayList<>();
        for (Object o : Json.arr(g.get("edges"))) {
            Map<String, Object> e = Json.obj(o);
            if (!(e.get("nsr") instanceof Map)) continue;
            Map<String, Object> a = nodes.get(Data.s(e, "a")), b = nodes.get(Data.s(e, "b"));
            if (near(lat, lon, a, b) > radius) continue;
            Map<String, Object> r = Json.obj(e.get("nsr"));
            String hours = Data.s(r, "hours");
            boolean allDay = hours.equals("24");
            boolean goods = Data.s(r, "vehicles").equals("GOODS");
            boolean now = allDay || !t.isBefore(LocalTime.parse(hours.substring(0, 5)))
                    && (hours.substring(6).equals("24:00") || t.isBefore(LocalTime.parse(hours.substring(6))));
            String colour = byTime ? (allDay ? "C62828" : "F9A825") : (goods ? "1565C0" : "C62828");
            String colourName = byTime ? (allDay ? (en ? "24 hours" : "24小時") : (en ? "Part of the day" : "部分時間"))
                    : (goods ? (en ? "Goods vehicles" : "貨車") : (en ? "All vehicles" : "所有車輛"));
            out.add(Json.of("ID", e.get("a") + "-" + e.get("b"), "ROAD", Data.text(e, "name", lang),
                    "VEHICLE_TY", goods ? (en ? "Goods vehicles" : "貨車") : (en ? "All vehicles" : "所有車輛"),
                    "TIME_ZONE", allDay ? (en ? "24 hours" : "24小時") : hours, "EFFECTIVE", allDay ? "00:00-24:00" : hours,
                    "REMARKS", now ? (en ? "In force now" : "現正生效") : (en ? "Not in force now" : "現時不生效"),
                    "TIME_ZONE_COLOR", colour, "TIME_ZONE_COLOR_NAME", colourName,
                    "LOCS", List.of(List.of(a.get("lat"), a.get("lon")), List.of(b.get("lat"), b.get("lon")))));
        }
        return out;
    }

    /** Metres from lat/lon to the nearest point of the segment a-b. */
    static double near(double lat, double lon, Map<String, Object> a, Map<String, Object> b) {
        double ax = Data.d(a, "lon"), ay = Data.d(a, "lat"), dx = Data.d(b, "lon") - ax, dy = Data.d(b, "lat") - ay;
        double t = Math.max(0, Math.min(1, ((lon - ax) * dx + (lat - ay) * dy) / (dx * dx + dy * dy)));
        return Data.meters(lat, lon, ay + t * dy, ax + t * dx);
    }
}
