// Stands in for EMAPI getRouteLine: the drawn line of each route of "routes" ([{route_id,
// route_seq, from_stop_seq, to_stop_seq}], the stops between the two seqs or the whole route):
// buses and minibuses follow the roads of roads.json between their stops, rail and ferries go
// straight. ResponseCallback type 3 and MultiCallback 24 read LINE_COLOR ("#RRGGBB"), LINE_ALPHA
// and LINE_POINTS [{XY: [[lon, lat], ..]}]; a route_id of no line (the -9999 placeholder) is left out.
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Roads;

public class GetRouteLine implements Api {
    public String name() { return "getRouteLine"; }

    public Object answer(Request q) throws Refusal {
        List<Object> out = new ArrayList<>();
        for (Object o : q.list("routes")) {
            Map<String, Object> r = Json.obj(o);
            Map<String, Object> line = q.data.route(Data.s(r, "route_id"), r.containsKey("route_seq") ? Data.s(r, "route_seq") : "1");
            if (line == null) continue;
            List<Object> stops = Json.arr(line.get("stops"));
            int from = seq(r, "from_stop_seq", 1) - 1, to = seq(r, "to_stop_seq", stops.size()) - 1;
            if (from < 0 || to >= stops.size() || to <= from) {
                from = 0;
                to = stops.size() - 1;
            }
            boolean road = Data.s(line, "type").equals("BUS") || Data.s(line, "type").equals("GMB");
            List<Object> xy = new ArrayList<>();
            for (int k = from; k <= to; k++) {
                Map<String, Object> s = q.data.byId("stops", String.valueOf(stops.get(k)));
                if (road && k > from) {
                    Map<String, Object> p = q.data.byId("stops", String.valueOf(stops.get(k - 1)));
                    double plat = Data.d(p, "lat"), plon = Data.d(p, "lon"), slat = Data.d(s, "lat"), slon = Data.d(s, "lon");
                    List<Roads.Step> path = Roads.path(q.data, 'D', plat, plon, slat, slon, q.now());
                    if (path != null && Roads.length(path, plat, plon, slat, slon) < 2.5 * Data.meters(plat, plon, slat, slon)) {
                        List<Object> pts = Roads.line(path, plat, plon, slat, slon);
                        for (Object pt : pts.subList(1, pts.size() - 1)) add(xy, pt);
                    }
                }
                add(xy, List.of(s.get("lon"), s.get("lat")));
            }
            out.add(Json.of("ROUTE_ID", line.get("id"), "ROUTE_SEQ", line.get("seq"), "LINE_COLOR", "#" + line.get("color"),
                    "LINE_ALPHA", road ? 0.8 : 1.0, "LINE_POINTS", List.of(Json.of("XY", xy))));
        }
        return out;
    }

    /** Adds point unless it repeats the last one. */
    private static void add(List<Object> xy, Object point) {
        List<Object> p = Json.arr(point);
        if (!xy.isEmpty()) {
            List<Object> last = Json.arr(xy.get(xy.size() - 1));
            if (((Number) last.get(0)).doubleValue() == ((Number) p.get(0)).doubleValue()
                    && ((Number) last.get(1)).doubleValue() == ((Number) p.get(1)).doubleValue()) return;
        }
        xy.add(point);
    }

    private static int seq(Map<String, Object> r, String k, int def) {
        try {
            return r.containsKey(k) ? Integer.parseInt(Data.s(r, k)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
