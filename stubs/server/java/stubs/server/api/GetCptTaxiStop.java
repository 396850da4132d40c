// Stands in for EMAPI getCptTaxiStop: the taxi stands of a boundary control point (taxi.json), the
// point's stations when controlPointId names one, else every stand within "buffer" metres of
// lat/lon. Stands closed at this hour are left out. TaxiStopLoader reads [{stationName,
// stationNameRemark, data: [{id, type (XHT/TXU/TXN/TXB/TXL/TXF), dist, shape [lat, lon], eta
// (minutes to wait now, from the stand's off-peak/peak wait and the hour), specificTime (the
// stand keeps set hours)}]}].
package stubs.server.api;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCptTaxiStop implements Api {
    public String name() { return "getCptTaxiStop"; }

    public Object answer(Request q) throws Refusal {
        double lat = q.num("lat"), lon = q.num("lon");
        double buffer = q.optNum("buffer", 500);
        String cp = q.opt("controlPointId", "-1");
        String lang = q.lang();
        ZonedDateTime now = q.now();
        boolean known = false;
        for (Map<String, Object> p : q.data.list("taxi")) known |= Data.s(p, "id").equals(cp);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : q.data.list("taxi")) {
            if (known && !Data.s(p, "id").equals(cp)) continue;
            for (Object so : Json.arr(p.get("stations"))) {
                Map<String, Object> st = Json.obj(so);
                List<Object> data = new ArrayList<>();
                for (Object o : Json.arr(st.get("stands"))) {
                    Map<String, Object> s = Json.obj(o);
                    double dist = Data.meters(lat, lon, Data.d(s, "lat"), Data.d(s, "lon"));
                    if (!known && dist > buffer) continue;
                    String hours = Data.s(s, "hours");
                    if (!open(hours, now)) continue;
                    data.add(Json.of("id", s.get("id"), "type", s.get("type"), "dist", Math.round(dist),
                            "shape", List.of(s.get("lat"), s.get("lon")), "eta", String.valueOf(wait(s, now)),
                            "specificTime", !hours.equals("24")));
                }
                if (data.isEmpty()) continue;
                out.add(Json.of("stationName", Data.text(st, "name", lang), "stationNameRemark", Data.text(st, "remark", lang),
                        "data", data));
            }
        }
        if (out.isEmpty()) throw Refusal.noResult();
        return out;
    }

    /** The wait now: the peak wait at 07-10 and 17-20, the off-peak wait otherwise, plus 0-2 by the quarter hour. */
    static long wait(Map<String, Object> s, ZonedDateTime now) {
        List<Object> w = Json.arr(s.get("wait"));
        int h = now.getHour();
        boolean peak = (h >= 7 && h < 10) || (h >= 17 && h < 20);
        long base = ((Number) w.get(peak ? 1 : 0)).longValue();
        return base + Math.floorMod(now.getMinute() / 15 + Data.i(s, "id"), 3);
    }

    static boolean open(String hours, ZonedDateTime now) {
        if (hours.equals("24")) return true;
        LocalTime t = now.toLocalTime(), a = LocalTime.parse(hours.substring(0, 5));
        String end = hours.substring(6);
        return !t.isBefore(a) && (end.equals("24:00") || t.isBefore(LocalTime.parse(end)));
    }
}
