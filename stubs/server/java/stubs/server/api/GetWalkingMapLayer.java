// Stands in for EMAPI getWalkingMapLayer: the walking facilities of facilities.json of the kinds in
// "type" (comma-separated: TOI toilets, MAL malls, CVS supermarkets), nearest first within
// "radius" metres of lat/lon when given. ResponseHandler 9 reads [{name, lat, lon, type}].
package stubs.server.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetWalkingMapLayer implements Api {
    public String name() { return "getWalkingMapLayer"; }

    public Object answer(Request q) throws Refusal {
        List<String> kinds = Arrays.asList(q.str("type").toUpperCase().split("\\s*,\\s*"));
        List<Map<String, Object>> all = q.has("lat") ? q.data.near("facilities", q.num("lat"), q.num("lon"), q.optNum("radius", 2000))
                : q.data.list("facilities");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : all) {
            if (!kinds.contains(Data.s(f, "type"))) continue;
            out.add(Json.of("id", f.get("id"), "name", Data.text(f, "name", q.lang()), "lat", f.get("lat"), "lon", f.get("lon"),
                    "type", f.get("type")));
        }
        return out;
    }
}
