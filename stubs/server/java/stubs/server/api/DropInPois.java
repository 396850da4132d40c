// Stands in for the drop-in module's map server POI search, api/v3/pois (PoiRemoteApi.getPoi):
// the POIs of dropin.json in category (a dotted category path or its prefix, e.g. "facility" or
// "facility.restroom"), with keywords in the name, in buildingId / venueId, inside bbox
// "minLon,minLat,maxLon,maxLat" and within distance metres of center "lon,lat" (nearest first,
// each with its distance), paged by offset (page size) and page. {code, message, result: {total,
// pois}}.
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

public class DropInPois implements Api {
    public String name() { return "/bms/api/v3/pois"; }

    public Object answer(Request q) throws Refusal {
        String category = q.opt("category", "");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : DropIn.items(q, "pois")) {
            if (q.has("buildingId") && !Data.s(p, "building").equals(q.str("buildingId"))) continue;
            if (q.has("venueId") && !Data.s(p, "venue").equals(q.str("venueId"))) continue;
            if (!category.isEmpty() && !inCategory(p, category)) continue;
            if (!DropIn.matches(p, q.opt("keywords", ""))) continue;
            double lat = Data.d(p, "lat"), lon = Data.d(p, "lon");
            if (!DropIn.inBox(q.opt("bbox", ""), lat, lon)) continue;
            Double d = DropIn.distance(q, lat, lon);
            if (d != null && q.has("distance") && d > q.num("distance")) continue;
            Map<String, Object> out = DropIn.poi(q, p, d);
            hits.add(out);
        }
        if (q.has("center")) hits.sort(Comparator.comparingDouble(m -> (Double) m.get("distance")));
        return DropIn.ok(Json.of("total", hits.size(), "pois", DropIn.page(q, new ArrayList<>(hits))));
    }

    private static boolean inCategory(Map<String, Object> p, String category) {
        for (Object c : Json.arr(p.get("category"))) {
            String s = String.valueOf(c);
            if (s.equals(category) || s.startsWith(category + ".")) return true;
        }
        return false;
    }
}
