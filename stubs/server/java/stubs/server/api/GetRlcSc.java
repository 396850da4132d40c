// Stands in for EMAPI getRlcSc: the speed cameras (SC) and red-light cameras (RLC) of cameras.json,
// named in the request's language, those within "radius" metres of lat/lon (nearest first) when
// given. ApiCallbackHandler kind 1 reads TYPE, NAME, LAT and LNG (as strings).
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetRlcSc implements Api {
    public String name() { return "getRlcSc"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        String type = q.opt("type", "");
        List<Map<String, Object>> cams = q.has("lat")
                ? q.data.near("cameras", q.num("lat"), q.num("lon"), q.optNum("radius", 3000))
                : q.data.list("cameras");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cams) {
            if (!type.isEmpty() && !type.equals(c.get("type"))) continue;
            out.add(Json.of("ID", c.get("id"), "TYPE", c.get("type"), "NAME", Data.text(c, "name", lang),
                    "LAT", String.valueOf(c.get("lat")), "LNG", String.valueOf(c.get("lon"))));
        }
        return out;
    }
}
