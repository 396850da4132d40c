// Stands in for EMAPI getNearbyStop2: the public transport stops within "buffer" metres of
// lat/lon, nearest first, one entry per mode that calls there (NearbyStopParser and MtrStopLoader
// read type, id, name, dist and shape [lat, lon]).
package stubs.server.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetNearbyStop2 implements Api {
    public String name() { return "getNearbyStop2"; }

    public Object answer(Request q) throws Refusal {
        double lat = q.num("lat"), lon = q.num("lon");
        double buffer = q.optNum("buffer", 500);
        String lang = q.lang();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : q.data.near("stops", lat, lon, buffer)) {
            Set<String> types = new LinkedHashSet<>();
            for (Object[] at : q.data.linesAt(Data.s(s, "id"))) types.add(Data.s(Json.obj(at[0]), "type"));
            double dist = Math.round(Data.meters(lat, lon, Data.d(s, "lat"), Data.d(s, "lon")));
            for (String type : types) {
                out.add(Json.of("type", type, "id", s.get("id"), "name", Data.text(s, "name", lang),
                        "dist", dist, "shape", List.of(s.get("lat"), s.get("lon"))));
            }
        }
        return out;
    }
}
