// Stands in for EMAPI getCycParking: the cycle parks of cycling.json, nearest first within
// "radius" metres of lat/lon when given. ApiCallbackHandler kind 2 reads id (a number), lat, lon,
// type and space (the number of spaces).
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

public class GetCycParking implements Api {
    public String name() { return "getCycParking"; }

    public Object answer(Request q) throws Refusal {
        List<Map<String, Object>> parks = new ArrayList<>();
        for (Object o : Json.arr(q.data.map("cycling").get("parking"))) parks.add(Json.obj(o));
        if (q.has("lat")) {
            double lat = q.num("lat"), lon = q.num("lon"), radius = q.optNum("radius", 2000);
            parks.removeIf(p -> Data.meters(lat, lon, Data.d(p, "lat"), Data.d(p, "lon")) > radius);
            parks.sort(Comparator.comparingDouble(p -> Data.meters(lat, lon, Data.d(p, "lat"), Data.d(p, "lon"))));
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : parks) {
            out.add(Json.of("id", p.get("id"), "lat", p.get("lat"), "lon", p.get("lon"), "type", p.get("type"),
                    "space", p.get("space"), "name", Data.text(p, "name", q.lang())));
        }
        return out;
    }
}
