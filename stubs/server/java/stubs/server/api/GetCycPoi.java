// Stands in for EMAPI getCycPoi: the cycling points of interest of cycling.json of the kinds in
// "type" (comma-separated: toilet, scene, hub; default all), in the request's language.
// parseCyclePois reads {toilet: [..], scene: [..], hub: [..]}, each {id, lat, lon, name, url}
// (url made absolute on this server, or "").
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCycPoi implements Api {
    public String name() { return "getCycPoi"; }

    public Object answer(Request q) throws Refusal {
        Map<String, Object> pois = Json.obj(q.data.map("cycling").get("pois"));
        Map<String, Object> out = Json.of();
        for (String kind : q.opt("type", "toilet,scene,hub").split(",")) {
            kind = kind.trim();
            if (!pois.containsKey(kind)) throw new Refusal("Invalid parameter: type");
            List<Object> list = new ArrayList<>();
            for (Object o : Json.arr(pois.get(kind))) {
                Map<String, Object> p = Json.obj(o);
                String url = Data.s(p, "url");
                list.add(Json.of("id", p.get("id"), "lat", p.get("lat"), "lon", p.get("lon"),
                        "name", Data.text(p, "name", q.lang()), "url", url.isEmpty() ? "" : q.base + url + "?lang=" + q.lang()));
            }
            out.put(kind, list);
        }
        return out;
    }
}
