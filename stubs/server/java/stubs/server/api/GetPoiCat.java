// Stands in for EMAPI getPoiCat, the place categories (categories.json, places.json) for the POI
// dialogs and the way finder. Every answer is {mode, data}:
// - "cat" a category id: mode ITEM, data [{name, address, lat, lng}] of its places (DispatchLambda
//   5); any other "cat": mode CAT, data the category groups (below).
// - mode SUBCAT_FEATURE, "cat" a category id or a rail station id: data [{subcatName, features
//   [{name, address, lat, lng, poiType, png, svg, walkDist, walkTime}]}], the places of the category
//   (or within 600 m of the station) by category, walked from the station (or the nearest station).
// - else ("action", "actionGroup" wayfinder): mode CAT, data [{catGroupName, cat [{action, group,
//   index, name, wayfinderInfo}]}] (WayFinderHandler 2, CategoryLoadCallback read the first "cat"):
//   one group per category, or for "action" a category id that one, for a rail station id the
//   station with its map box wayfinderInfo {minLat, minLng, maxLat, maxLng}, for a sign's
//   "wayfinder<sign>" the sign's station (as getDeeplinkWayfinder gives it).
package stubs.server.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetPoiCat implements Api {
    public String name() { return "getPoiCat"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang(), cat = q.opt("cat", ""), action = q.opt("action", "");
        Map<String, Object> category = find(q.data.list("categories"), q.has("cat") ? cat : action);
        Map<String, Object> station = station(q, q.has("cat") ? cat : action);
        if ("SUBCAT_FEATURE".equals(q.opt("mode", ""))) {
            if (category == null && station == null) throw new Refusal("Invalid parameter: cat");
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> p : q.data.list("places")) {
                if (category != null && !Data.s(p, "category").equals(Data.s(category, "id"))) continue;
                Map<String, Object> from = station != null ? station : nearestStation(q, p);
                double m = Data.meters(Data.d(from, "lat"), Data.d(from, "lon"), Data.d(p, "lat"), Data.d(p, "lon"));
                if (station != null && m > 600) continue;
                Map<String, Object> c = find(q.data.list("categories"), Data.s(p, "category"));
                groups.computeIfAbsent(Data.text(c, "name", lang), k -> new ArrayList<>()).add(Json.of(
                        "name", Data.text(p, "name", lang), "address", Data.text(p, "address", lang),
                        "lat", p.get("lat"), "lng", p.get("lon"), "poiType", p.get("category"),
                        "png", q.base + "img/poi/" + p.get("category") + ".png", "svg", "",
                        "walkDist", String.valueOf(Math.round(m)), "walkTime", String.valueOf((long) Math.ceil(m / 80))));
            }
            List<Object> data = new ArrayList<>();
            for (Map.Entry<String, List<Object>> g : groups.entrySet()) data.add(Json.of("subcatName", g.getKey(), "features", g.getValue()));
            return Json.of("mode", "FEATURE", "data", data);
        }
        if (q.has("cat") && category != null) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> p : q.data.list("places")) {
                if (!Data.s(p, "category").equals(cat)) continue;
                items.add(Json.of("name", Data.text(p, "name", lang), "address", Data.text(p, "address", lang),
                        "lat", p.get("lat"), "lng", p.get("lon")));
            }
            return Json.of("mode", "ITEM", "data", items);
        }
        List<Object> groups = new ArrayList<>();
        if (!q.has("cat") && station != null) {
            double lat = Data.d(station, "lat"), lon = Data.d(station, "lon");
            groups.add(group(Data.text(station, "name", lang), Data.s(station, "id"), Data.text(station, "name", lang),
                    Json.of("minLat", lat - 0.003, "minLng", lon - 0.003, "maxLat", lat + 0.003, "maxLng", lon + 0.003)));
        } else {
            for (Map<String, Object> c : q.data.list("categories")) {
                if (!q.has("cat") && category != null && c != category) continue;
                groups.add(group(Data.text(c, "name", lang), Data.s(c, "id"), Data.text(c, "name", lang), null));
            }
        }
        return Json.of("mode", "CAT", "data", groups);
    }

    private static Map<String, Object> group(String groupName, String index, String name, Object info) {
        return Json.of("catGroupName", groupName, "cat", List.of(Json.of("action", index, "group", "wayfinder",
                "index", index, "name", name, "wayfinderInfo", info)));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) if (Data.s(m, "id").equals(id)) return m;
        return null;
    }

    private static Map<String, Object> station(Request q, String id) {
        Map<String, Object> s = q.data.byId("stops", id);
        // A sign's action, "wayfinder" and the sign: the station that getDeeplinkWayfinder gives for the sign.
        if (id.startsWith("wayfinder")) for (Map<String, Object> m : q.data.list("stops"))
            if (Data.s(m, "code").equalsIgnoreCase(id.substring(9)) || Data.s(m, "id").equals(id.substring(9))) s = m;
        return s != null && "MTR".equals(s.get("type")) ? s : null;
    }

    private static Map<String, Object> nearestStation(Request q, Map<String, Object> p) {
        Map<String, Object> best = null;
        for (Map<String, Object> s : q.data.list("stops")) {
            if (!"MTR".equals(s.get("type"))) continue;
            if (best == null || Data.meters(Data.d(p, "lat"), Data.d(p, "lon"), Data.d(s, "lat"), Data.d(s, "lon"))
                    < Data.meters(Data.d(p, "lat"), Data.d(p, "lon"), Data.d(best, "lat"), Data.d(best, "lon"))) best = s;
        }
        return best;
    }
}
