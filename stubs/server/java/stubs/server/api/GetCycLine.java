// Stands in for EMAPI getCycLine: the cycle tracks and the roads open to cycles of roads.json, one
// line per road. parseCycleLines reads [{colour (RRGGBB), type (track or road), name, points
// [{lat, lon}]}].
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

public class GetCycLine implements Api {
    public String name() { return "getCycLine"; }

    public Object answer(Request q) throws Refusal {
        Map<String, Object> g = q.data.map("roads");
        Map<String, Map<String, Object>> nodes = new HashMap<>();
        for (Object o : Json.arr(g.get("nodes"))) nodes.put(Data.s(Json.obj(o), "id"), Json.obj(o));
        List<Object> out = new ArrayList<>();
        for (Object o : Json.arr(g.get("edges"))) {
            Map<String, Object> e = Json.obj(o);
            if (!Data.s(e, "modes").contains("C")) continue;
            boolean track = Boolean.TRUE.equals(e.get("track"));
            List<Object> pts = new ArrayList<>();
            for (String end : new String[] {"a", "b"}) {
                Map<String, Object> n = nodes.get(Data.s(e, end));
                pts.add(Json.of("lat", n.get("lat"), "lon", n.get("lon")));
            }
            out.add(Json.of("colour", track ? "2E7D32" : "F9A825", "type", track ? "track" : "road",
                    "name", Data.text(e, "name", q.lang()), "points", pts));
        }
        return out;
    }
}
