// Stands in for nothing of the app by itself: the look-ups the drop-in module's servers share
// (dropin.json: venues with their buildings and floors, POIs, the category tree, public holidays,
// events), written in the shapes the module's Gson models read (MapServerResult {code, message,
// result}, StringWithLocale {default, en, zh-Hant, zh-Hans}, Bbox, Location, Floor, Address).
// The module asks for places by keywords, bbox "minLon,minLat,maxLon,maxLat", center "lon,lat"
// with distance in metres, and pages by offset (the page size) and page (from 1).
package stubs.server.api;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubs.server.Answer;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

final class DropIn {
    private DropIn() {}

    static Map<String, Object> ok(Object result) { return Json.of("code", 200, "message", "success", "result", result); }

    /** The server's "not found": HTTP 404 with the envelope, which the module's Retrofit call throws on. */
    static Answer notFound(String what) {
        return new Answer(404, "application/json; charset=utf-8",
                Json.write(Json.of("code", 404, "message", what + " not found", "result", null)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static Map<String, Object> data(Request q) { return q.data.map("dropin"); }

    static List<Map<String, Object>> items(Request q, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.arr(data(q).get(key))) out.add(Json.obj(o));
        return out;
    }

    static Map<String, Object> locale(Map<String, Object> m, String k) {
        if (m.get(k) == null) return null;
        return Json.of("default", Data.text(m, k, "EN"), "en", Data.text(m, k, "EN"), "zh-Hant", Data.text(m, k, "TC"),
                "zh-Hans", Data.text(m, k, "SC"));
    }

    static Map<String, Object> address(Map<String, Object> m) {
        Map<String, Object> out = Json.of();
        if (!(m.get("address") instanceof Map)) return out;
        Map<String, Object> a = Json.obj(m.get("address"));
        String[][] keys = {{"default", "EN"}, {"en", "EN"}, {"zh-Hant", "TC"}, {"zh-Hans", "SC"}};
        for (String[] k : keys) {
            List<Object> parts = Json.arr(a.get(k[1]));
            out.put(k[0], Json.of("housenumber", parts.get(0), "street", parts.get(1)));
        }
        return out;
    }

    static Map<String, Object> bbox(Map<String, Object> m) {
        List<Object> b = Json.arr(m.get("bbox"));
        return Json.of("minLat", b.get(0), "minLon", b.get(1), "maxLat", b.get(2), "maxLon", b.get(3));
    }

    static double[] center(Map<String, Object> m) {
        if (m.get("lat") != null) return new double[] {Data.d(m, "lat"), Data.d(m, "lon")};
        List<Object> b = Json.arr(m.get("bbox"));
        return new double[] {(num(b.get(0)) + num(b.get(2))) / 2, (num(b.get(1)) + num(b.get(3))) / 2};
    }

    static double num(Object o) { return ((Number) o).doubleValue(); }

    static Map<String, Object> building(Map<String, Object> venue, Map<String, Object> b) {
        double[] c = center(b);
        List<Object> floors = new ArrayList<>();
        for (Object f : Json.arr(b.get("floors"))) floors.add(Json.obj(f));
        return Json.of("buildingId", b.get("id"), "venueId", venue.get("id"), "name", locale(b, "name"),
                "buildingName", locale(b, "name"), "description", locale(venue, "description"), "address", address(venue),
                "bbox", bbox(b), "labelCenter", Json.of("lat", c[0], "lon", c[1]),
                "defaultDisplayFloorId", Data.s(Json.obj(floors.get(0)), "id"), "floors", floors, "region", venue.get("region"));
    }

    static Map<String, Object> venue(Map<String, Object> v) {
        double[] c = center(v);
        List<Object> buildings = new ArrayList<>();
        for (Object o : Json.arr(v.get("buildings"))) {
            Map<String, Object> b = Json.obj(o);
            buildings.add(Json.of("id", b.get("id"), "venueId", v.get("id"), "name", locale(b, "name"),
                    "buildingName", locale(b, "name"), "address", address(v), "floors", b.get("floors"), "bbox", bbox(b)));
        }
        return Json.of("id", v.get("id"), "name", locale(v, "name"), "description", locale(v, "description"),
                "address", address(v), "bbox", bbox(v), "labelCenter", Json.of("lat", c[0], "lon", c[1]),
                "buildings", buildings, "defaultBuilding", Data.s(Json.obj(buildings.get(0)), "id"), "region", v.get("region"),
                "openingHours", v.get("openingHours"), "phone", v.get("phone"), "website", v.get("website"));
    }

    /** A POI; distance from center when one was asked for. specialHours "MM-dd" dates fall in today's year. */
    static Map<String, Object> poi(Request q, Map<String, Object> p, Double distance) {
        Map<String, Object> venue = null, building = null;
        for (Map<String, Object> v : items(q, "venues")) {
            if (!Data.s(v, "id").equals(Data.s(p, "venue"))) continue;
            venue = v;
            for (Object b : Json.arr(v.get("buildings"))) if (Data.s(Json.obj(b), "id").equals(Data.s(p, "building"))) building = Json.obj(b);
        }
        String floorCode = "";
        if (building != null) {
            for (Object f : Json.arr(building.get("floors"))) if (Data.s(Json.obj(f), "id").equals(Data.s(p, "floor"))) floorCode = Data.s(Json.obj(f), "code");
        }
        List<Object> special = null;
        if (p.get("specialHours") != null) {
            int year = q.now().getYear();
            special = new ArrayList<>();
            for (Object o : Json.arr(p.get("specialHours"))) {
                Map<String, Object> s = Json.obj(o);
                special.add(Json.of("startDate", year + "-" + Data.s(s, "from"), "endDate", year + "-" + Data.s(s, "to"), "hours", s.get("hours")));
            }
        }
        List<Object> cats = Json.arr(p.get("category"));
        return Json.of("poiId", p.get("id"), "name", locale(p, "name"), "venueId", p.get("venue"), "buildingId", Data.s(p, "building"),
                "floor", floorCode, "floorId", Data.s(p, "floor"), "location", Json.of("lat", p.get("lat"), "lon", p.get("lon")),
                "defaultCategory", cats.get(0), "category", cats, "descriptions", locale(p, "description"),
                "distance", distance, "openingHours", p.get("openingHours"), "specialHours", special,
                "businessStatus", Json.of("status", "OPERATIONAL"), "phone", p.get("phone"),
                "address", venue == null ? Json.of() : address(venue));
    }

    /** Whether the name (in any language) holds the keywords; none or blank matches all. */
    static boolean matches(Map<String, Object> m, String keywords) {
        if (keywords == null || keywords.isBlank()) return true;
        String k = keywords.trim().toLowerCase(Locale.ROOT);
        for (String l : new String[] {"EN", "TC", "SC"}) if (Data.text(m, "name", l).toLowerCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    /** Whether lat/lon lies in the bbox "minLon,minLat,maxLon,maxLat" (none: true). */
    static boolean inBox(String bbox, double lat, double lon) throws Refusal {
        if (bbox == null || bbox.isEmpty()) return true;
        double[] b = nums(bbox, 4, "bbox");
        return lon >= b[0] && lat >= b[1] && lon <= b[2] && lat <= b[3];
    }

    /** The distance in metres from center "lon,lat", or null when no center was asked for. */
    static Double distance(Request q, double lat, double lon) throws Refusal {
        if (!q.has("center")) return null;
        double[] c = nums(q.str("center"), 2, "center");
        return (double) Math.round(Data.meters(c[1], c[0], lat, lon));
    }

    static double[] nums(String s, int n, String key) throws Refusal {
        String[] parts = s.split(",");
        if (parts.length != n) throw new Refusal("Invalid parameter: " + key);
        double[] out = new double[n];
        try {
            for (int i = 0; i < n; i++) out[i] = Double.parseDouble(parts[i].trim());
        } catch (NumberFormatException e) {
            throw new Refusal("Invalid parameter: " + key);
        }
        return out;
    }

    /** The page asked for: offset is the page size, page counts from 1. */
    static List<Object> page(Request q, List<Object> all) throws Refusal {
        int size = (int) q.optNum("offset", 20), page = (int) q.optNum("page", 1);
        if (size < 1 || page < 1) throw new Refusal("Invalid parameter: offset/page");
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Whether the date is a public holiday of region (its Sundays, when it keeps them, and its fixed dates). */
    static boolean holiday(Request q, String region, LocalDate day) throws Refusal {
        Object r = Json.obj(data(q).get("holidays")).get(region);
        if (r == null) throw new Refusal("Invalid parameter: countryCode");
        Map<String, Object> h = Json.obj(r);
        if (Boolean.TRUE.equals(h.get("sundays")) && day.getDayOfWeek() == java.time.DayOfWeek.SUNDAY) return true;
        String md = String.format("%02d-%02d", day.getMonthValue(), day.getDayOfMonth());
        return Json.arr(h.get("dates")).contains(md);
    }
}
