// Stands in for EMAPI getRouteSearchDetail: the chosen journey of the P2P detail page again, its
// legs ("routes": route_id, route_seq, from_stop_seq, to_stop_seq of each) timed afresh from the
// timetable and the clock, walking from olat/olng to the first stop and between legs, with the
// traffic cameras within 300 m of the stops passed. DispatchLambda case 8 reads CCTV {NAME, URL,
// LAT, LNG} and ROUTES (the legs in the shape of getRouteSearchResult4's ROUTES); TOTAL_IMPED is
// the new door-to-door time in minutes.
package stubs.server.api;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetRouteSearchDetail implements Api {
    public String name() { return "getRouteSearchDetail"; }

    public Object answer(Request q) throws Refusal {
        double olat = q.num("olat"), olon = q.has("olng") ? q.num("olng") : q.num("olon");
        double dlat = q.num("dlat"), dlon = q.has("dlng") ? q.num("dlng") : q.num("dlon");
        String lang = q.lang();
        ZonedDateTime start = q.now(), t = start;
        double lat = olat, lon = olon;
        List<Object> legs = new ArrayList<>(), cctv = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (Object o : q.list("routes")) {
            Map<String, Object> r = Json.obj(o);
            Map<String, Object> line = q.data.route(Data.s(r, "route_id"), Data.s(r, "route_seq"));
            if (line == null) throw new Refusal("Invalid parameter: routes");
            int i, j;
            try {
                i = Integer.parseInt(Data.s(r, "from_stop_seq")) - 1;
                j = Integer.parseInt(Data.s(r, "to_stop_seq")) - 1;
            } catch (NumberFormatException e) {
                throw new Refusal("Invalid parameter: routes");
            }
            List<Object> stops = Json.arr(line.get("stops"));
            if (i < 0 || j <= i || j >= stops.size()) throw new Refusal("Invalid parameter: routes");
            Map<String, Object> board = q.data.byId("stops", String.valueOf(stops.get(i)));
            t = t.plusMinutes(walk(lat, lon, Data.d(board, "lat"), Data.d(board, "lon")));
            t = GetRouteSearchResult4.leg(q, line, i, j, t, lang, legs);
            if (t == null) throw Refusal.noResult();
            for (int k = i; k <= j; k++) {
                Map<String, Object> s = q.data.byId("stops", String.valueOf(stops.get(k)));
                for (Map<String, Object> c : q.data.near("cctv", Data.d(s, "lat"), Data.d(s, "lon"), 300)) {
                    if (seen.contains(c.get("id"))) continue;
                    seen.add(c.get("id"));
                    cctv.add(Json.of("ID", c.get("id"), "NAME", Data.text(c, "name", lang),
                            "URL", q.base + "cctv/encoder/" + c.get("id") + ".JPG?token=#TOKEN#",
                            "LAT", c.get("lat"), "LNG", c.get("lon")));
                }
            }
            Map<String, Object> alight = q.data.byId("stops", String.valueOf(stops.get(j)));
            lat = Data.d(alight, "lat");
            lon = Data.d(alight, "lon");
        }
        if (legs.isEmpty()) throw new Refusal("Missing parameter: routes");
        t = t.plusMinutes(walk(lat, lon, dlat, dlon));
        return Json.of("CCTV", cctv, "ROUTES", legs, "TOTAL_IMPED", Duration.between(start, t).toMinutes());
    }

    private static long walk(double lat1, double lon1, double lat2, double lon2) {
        return (long) Math.ceil(Data.meters(lat1, lon1, lat2, lon2) / 80);
    }
}
