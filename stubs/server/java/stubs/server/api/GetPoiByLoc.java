// Stands in for EMAPI getPoiByLoc (reverse geocoding): what is at loc {lat, lon} (or lat/lon):
// the places, stops and car parks within 150 m, nearest first, else the nearest road of roads.json
// within 300 m; nothing there gives {"error"}. The callers read results[0]: v (the name), geom
// {x lon, y lat}, ft (the kind: POI, BUS, GMB, MTR, FERRY, CARPARK, ROAD) and id.
package stubs.server.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetPoiByLoc implements Api {
    public String name() { return "getPoiByLoc"; }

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
            lon = q.has("lon") ? q.num("lon") : q.num("lng");
        }
        String lang = q.lang();
        List<Map<String, Object>> found = new ArrayList<>();
        for (String file : new String[] {"places", "stops", "carparks"}) {
            for (Map<String, Object> m : q.data.near(file, lat, lon, 150)) {
                String ft = file.equals("places") ? "POI" : file.equals("carparks") ? "CARPARK" : Data.s(m, "type");
                found.add(item(m.get("id"), Data.text(m, "name", lang), ft, Data.d(m, "lat"), Data.d(m, "lon"), lat, lon));
            }
        }
        if (found.isEmpty()) {
            Map<String, Object> road = road(q, lat, lon);
            if (road != null) found.add(road);
        }
        if (found.isEmpty()) throw new Refusal(lang.equals("EN") ? "Location not found" : "找不到位置");
        found.sort(Comparator.comparingDouble(m -> ((Number) m.get("dist")).doubleValue()));
        return Json.of("results", found);
    }

    private static Map<String, Object> item(Object id, String name, String ft, double y, double x, double lat, double lon) {
        return Json.of("id", String.valueOf(id), "v", name, "ft", ft, "geom", Json.of("x", x, "y", y),
                "dist", Math.round(Data.meters(lat, lon, y, x)));
    }

    /** The nearest road within 300 m, at the point of it nearest lat/lon. */
    private static Map<String, Object> road(Request q, double lat, double lon) {
        Map<String, Object> g = q.data.map("roads");
        Map<String, Map<String, Object>> nodes = new java.util.HashMap<>();
        for (Object o : Json.arr(g.get("nodes"))) nodes.put(Data.s(Json.obj(o), "id"), Json.obj(o));
        Map<String, Object> best = null;
        double bestM = 300;
        for (Object o : Json.arr(g.get("edges"))) {
            Map<String, Object> e = Json.obj(o);
            Map<String, Object> a = nodes.get(Data.s(e, "a")), b = nodes.get(Data.s(e, "b"));
            double ax = Data.d(a, "lon"), ay = Data.d(a, "lat"), bx = Data.d(b, "lon"), by = Data.d(b, "lat");
            double dx = bx - ax, dy = by - ay;
            double t = Math.max(0, Math.min(1, ((lon - ax) * dx + (lat - ay) * dy) / (dx * dx + dy * dy)));
            double px = ax + t * dx, py = ay + t * dy, m = Data.meters(lat, lon, py, px);
            if (m < bestM) {
                bestM = m;
                best = item(e.get("a") + "-" + e.get("b"), Data.text(e, "name", q.lang()), "ROAD", py, px, lat, lon);
            }
        }
        return best;
    }
}
