// Stands in for EMAPI getLrtEta: the next light rail trains at lrt_stop_id (stops of lrt.json),
// from each route's timetable both ways and the clock. Platform 1 serves trains towards the end
// of a route as written, platform 2 the other way. ResponseHandler 15 / LrtEtaView read
// STATION_NAME and DATA [{PLAT_NO, REMARK (shown when no train is due), ETA_DATA [{ROUTE_NO,
// ROUTE_COLOR, DEST_NAME, TRAIN_LENGTH, COUNTDOWN_TIME}]}]; an unknown stop gives ERROR:No Result.
// The home strip's row (BookmarkAdapter) reads a platform's REMARK_DISPLAY (the same remark) and a
// train's COUNTDOWN_TIME_VAL (the minutes, 0 when due).
package stubs.server.api;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetLrtEta implements Api {
    public String name() { return "getLrtEta"; }

    public Object answer(Request q) throws Refusal {
        String id = q.str("lrt_stop_id"), lang = q.lang();
        Map<String, Object> lrt = q.data.map("lrt");
        Map<String, Object> stop = null;
        for (Object o : Json.arr(lrt.get("stops"))) if (Data.s(Json.obj(o), "id").equals(id)) stop = Json.obj(o);
        if (stop == null) throw Refusal.noResult();
        ZonedDateTime now = q.now();
        List<Object> data = new ArrayList<>();
        for (int plat = 1; plat <= 2; plat++) {
            List<Object[]> trains = new ArrayList<>();
            for (Object o : Json.arr(lrt.get("routes"))) {
                Map<String, Object> r = way(Json.obj(o), plat == 2);
                List<Object> stops = Json.arr(r.get("stops"));
                int k = stops.indexOf(id);
                if (k < 0 || k == stops.size() - 1) continue;
                String dest = "";
                for (Object s : Json.arr(lrt.get("stops"))) {
                    if (Data.s(Json.obj(s), "id").equals(String.valueOf(stops.get(stops.size() - 1)))) dest = Data.text(Json.obj(s), "name", lang);
                }
                for (ZonedDateTime t : Data.departures(r, k, now, 3)) trains.add(new Object[] {t, r, dest});
            }
            trains.sort((a, b) -> ((ZonedDateTime) a[0]).compareTo((ZonedDateTime) b[0]));
            List<Object> etas = new ArrayList<>();
            for (Object[] t : trains.subList(0, Math.min(4, trains.size()))) {
                Map<String, Object> r = Json.obj(t[1]);
                long min = Duration.between(now, (ZonedDateTime) t[0]).toMinutes();
                etas.add(Json.of("ROUTE_NO", r.get("route"), "ROUTE_COLOR", r.get("color"), "DEST_NAME", t[2],
                        "TRAIN_LENGTH", String.valueOf(r.get("cars")), "COUNTDOWN_TIME_VAL", String.valueOf(Math.max(min, 0)),
                        "COUNTDOWN_TIME", min <= 0 ? (lang.equals("EN") ? "Departing" : "即將開出") : min + (lang.equals("EN") ? " min" : " 分鐘")));
            }
            String remark = etas.isEmpty() ? (lang.equals("EN") ? "No train is due" : "暫無班次") : "";
            data.add(Json.of("PLAT_NO", String.valueOf(plat), "ETA_DATA", etas, "REMARK", remark, "REMARK_DISPLAY", remark));
        }
        return Json.of("STATION_ID", id, "STATION_NAME", Data.text(stop, "name", lang), "DATA", data);
    }

    /** The route as written, or backwards (the same running times from the other end). */
    private static Map<String, Object> way(Map<String, Object> r, boolean back) {
        if (!back) return r;
        Map<String, Object> b = new java.util.LinkedHashMap<>(r);
        List<Object> stops = new ArrayList<>(Json.arr(r.get("stops")));
        Collections.reverse(stops);
        List<Object> mins = Json.arr(r.get("minutes"));
        long total = ((Number) mins.get(mins.size() - 1)).longValue();
        List<Object> rev = new ArrayList<>();
        for (int k = mins.size() - 1; k >= 0; k--) rev.add(total - ((Number) mins.get(k)).longValue());
        b.put("stops", stops);
        b.put("minutes", rev);
        return b;
    }
}
