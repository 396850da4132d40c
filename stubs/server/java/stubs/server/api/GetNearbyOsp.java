// Stands in for EMAPI getnearbyOsp: the on-street parking of osp.json inside the box minLat..maxLat,
// minLng..maxLng (else within 1 km of lat/lon): metered spaces when onOffM is Y (vehicle classes
// "type", only vacant ones when vacancyOnly is Y), unmetered when onOffNm is Y ("type_nm",
// vacancyOnlyNm). Vacancies follow the clock. mode "" lists the spaces (ResponseCallback type 1, on
// street: id, lat, lon, vehicle_class_code P/G/C/M/D, meter_type M metered / N not, marker_color
// GREEN vacant / RED occupied / GRAY outside hours / BLUE no vacancy data, street, fee_str, ...); mode "district" or
// "18district" gives one marker per district of cycling.json (or all) with did and total spaces.
package stubs.server.api;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetNearbyOsp implements Api {
    public String name() { return "getnearbyOsp"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang(), mode = q.opt("mode", "");
        ZonedDateTime now = q.now();
        double lat = q.num("lat"), lon = q.num("lon");
        List<Object> types = q.raw("type") instanceof List ? Json.arr(q.raw("type")) : null;
        List<Object> typesNm = q.raw("type_nm") instanceof List ? Json.arr(q.raw("type_nm")) : null;
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> m : q.data.list("osp")) {
            double y = Data.d(m, "lat"), x = Data.d(m, "lon");
            // The app takes the box's corners from tile rows (north first), so minLat may be the larger.
            boolean inside = q.has("minLat") ? y >= Math.min(q.num("minLat"), q.num("maxLat")) && y <= Math.max(q.num("minLat"), q.num("maxLat"))
                    && x >= Math.min(q.num("minLng"), q.num("maxLng")) && x <= Math.max(q.num("minLng"), q.num("maxLng"))
                    : Data.meters(lat, lon, y, x) <= 1000;
            if (!inside) continue;
            boolean metered = Boolean.TRUE.equals(m.get("metered"));
            if (!"Y".equals(q.opt(metered ? "onOffM" : "onOffNm", "Y"))) continue;
            List<Object> allowed = metered ? types : typesNm;
            if (allowed != null && !allowed.isEmpty() && !allowed.contains(m.get("vehicle"))) continue;
            if ("Y".equals(q.opt(metered ? "vacancyOnly" : "vacancyOnlyNm", "N")) && !"GREEN".equals(colour(m, now))) continue;
            hits.add(m);
        }
        List<Object> out = new ArrayList<>();
        if (mode.isEmpty()) {
            for (Map<String, Object> m : hits) out.add(space(m, lang, now));
            return out;
        }
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Map<String, Object> m : hits) {
            String d = lang.equals("EN") ? "All districts" : "全部地區";
            if (mode.equals("district")) {
                for (Object o : Json.arr(q.data.map("cycling").get("districts"))) {
                    Map<String, Object> b = Json.obj(o);
                    if (Data.d(m, "lat") <= Data.d(b, "left_top_lat") && Data.d(m, "lat") >= Data.d(b, "bottom_right_lat")
                            && Data.d(m, "lon") >= Data.d(b, "left_top_lon") && Data.d(m, "lon") <= Data.d(b, "bottom_right_lon")) {
                        d = Data.text(b, "name", lang);
                    }
                }
            }
            groups.computeIfAbsent(d, k -> new ArrayList<>()).add(m);
        }
        for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
            double y = 0, x = 0;
            int total = 0;
            for (Map<String, Object> m : g.getValue()) {
                y += Data.d(m, "lat");
                x += Data.d(m, "lon");
                total += Data.i(m, "spaces");
            }
            out.add(Json.of("did", g.getKey(), "total", String.valueOf(total),
                    "lat", y / g.getValue().size(), "lon", x / g.getValue().size()));
        }
        return out;
    }

    private static Map<String, Object> space(Map<String, Object> m, String lang, ZonedDateTime now) {
        boolean metered = Boolean.TRUE.equals(m.get("metered"));
        String hours = Data.s(m, "hours");
        return Json.of("id", m.get("id"), "lat", m.get("lat"), "lon", m.get("lon"),
                "vehicle_class_code", m.get("vehicle"), "meter_type", metered ? "M" : "N",
                "park_meter_period_str", Data.text(m, "period", lang), "street", Data.text(m, "street", lang),
                "operating_period_str", hours.equals("24") ? (lang.equals("EN") ? "24 hours" : "24小時") : hours,
                "marker_color", colour(m, now), "fee_str", Data.text(m, "fee", lang),
                "meter_status", metered ? (open(hours, now) ? "N" : "NU") : "",
                "showEmeter", metered ? "Y" : "N", "vacancyLastUpdate", GetCarparkDetail2.stamp(now),
                "oh_day", hours.equals("24") ? "00:00-24:00" : hours, "oh_day_remark", "",
                "oh_night", "", "oh_night_remark", "", "spaces", m.get("spaces"));
    }

    /** GREEN a space free now, RED all taken, GRAY outside hours, BLUE no vacancy data (unmetered). */
    static String colour(Map<String, Object> m, ZonedDateTime now) {
        if (!Boolean.TRUE.equals(m.get("metered"))) return "BLUE";
        if (!open(Data.s(m, "hours"), now)) return "GRAY";
        int slot = (now.getHour() * 4 + now.getMinute() / 15 + Math.abs(Data.s(m, "id").hashCode())) % 5;
        return slot == 0 ? "RED" : "GREEN";
    }

    private static boolean open(String hours, ZonedDateTime now) {
        if (hours.equals("24")) return true;
        LocalTime t = now.toLocalTime(), a = LocalTime.parse(hours.substring(0, 5));
        String end = hours.substring(6);
        return !t.isBefore(a) && (end.equals("24:00") || t.isBefore(LocalTime.parse(end)));
    }
}
