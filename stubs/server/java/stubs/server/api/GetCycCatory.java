// Stands in for EMAPI getCycCatory: the districts of cycling.json for the cycling view's region
// list. parseDistricts reads name, left_top_lat/lon, bottom_right_lat/lon, center_lat/lon and
// cycle_track (Y when a cycle track of roads.json lies in the district).
package stubs.server.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCycCatory implements Api {
    public String name() { return "getCycCatory"; }

    public Object answer(Request q) throws Refusal {
        Map<String, Object> g = q.data.map("roads");
        Map<String, Map<String, Object>> nodes = new HashMap<>();
        for (Object o : Json.arr(g.get("nodes"))) nodes.put(Data.s(Json.obj(o), "id"), Json.obj(o));
        List<Object> out = new ArrayList<>();
        for (Object o : Json.arr(q.data.map("cycling").get("districts"))) {
            Map<String, Object> d = Json.obj(o);
            double top = Data.d(d, "left_top_lat"), left = Data.d(d, "left_top_lon");
            double bottom = Data.d(d, "bottom_right_lat"), right = Data.d(d, "bottom_right_lon");
            boolean track = false;
            for (Object eo : Json.arr(g.get("edges"))) {
                Map<String, Object> e = Json.obj(eo);
                if (!Boolean.TRUE.equals(e.get("track"))) continue;
                for (String end : new String[] {"a", "b"}) {
                    Map<String, Object> n = nodes.get(Data.s(e, end));
                    double lat = Data.d(n, "lat"), lon = Data.d(n, "lon");
                    if (lat <= top && lat >= bottom && lon >= left && lon <= right) track = true;
                }
            }
            out.add(Json.of("id", d.get("id"), "name", Data.text(d, "name", q.lang()),
                    "left_top_lat", top, "left_top_lon", left, "bottom_right_lat", bottom, "bottom_right_lon", right,
                    "center_lat", (top + bottom) / 2, "center_lon", (left + right) / 2, "cycle_track", track ? "Y" : "N"));
        }
        return out;
    }
}
