// Stands in for the drop-in module's map server, api/v4 (its base is digital_map_base_url +
// mapserver_url, "bms/"): buildings and venues of dropin.json found by keywords, bbox or center +
// distance, paged (BuildingRemoteApi.getBuilding, VenueRemoteApi.getVenue), and buildings,
// venues and POIs by comma-separated ids (getBuildingByIds, getVenueByIds, getPoiByIds), each
// {code, message, result: {total, buildings | venues | pois}}.
package stubs.server.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Answer;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class DropInMapServer implements Api {
    public String name() { return "/bms/api/v4/"; }

    public Object answer(Request q) throws Refusal {
        String[] parts = q.path.substring("bms/api/v4/".length()).split("/");
        String kind = parts[0];
        List<String> ids = parts.length > 1 ? Arrays.asList(parts[1].split(",")) : null;
        List<Object> found = new ArrayList<>();
        switch (kind) {
            case "buildings":
                for (Map<String, Object> v : DropIn.items(q, "venues")) {
                    for (Object o : Json.arr(v.get("buildings"))) {
                        Map<String, Object> b = Json.obj(o);
                        if (ids != null ? ids.contains(Data.s(b, "id")) : near(q, b)) found.add(DropIn.building(v, b));
                    }
                }
                return result(q, ids, "buildings", found);
            case "venues":
                for (Map<String, Object> v : DropIn.items(q, "venues")) {
                    if (ids != null ? ids.contains(Data.s(v, "id")) : near(q, v)) found.add(DropIn.venue(v));
                }
                return result(q, ids, "venues", found);
            case "pois":
                if (ids == null) return Answer.notFound();
                for (Map<String, Object> p : DropIn.items(q, "pois")) {
                    if (ids.contains(Data.s(p, "id"))) found.add(DropIn.poi(q, p, null));
                }
                return result(q, ids, "pois", found);
            default:
                return Answer.notFound();
        }
    }

    /** A search hit: keywords in the name, centre in the bbox, within distance of center. */
    private static boolean near(Request q, Map<String, Object> m) throws Refusal {
        double[] c = DropIn.center(m);
        if (!DropIn.matches(m, q.opt("keywords", ""))) return false;
        if (!DropIn.inBox(q.opt("bbox", ""), c[0], c[1])) return false;
        Double d = DropIn.distance(q, c[0], c[1]);
        return d == null || !q.has("distance") || d <= q.num("distance");
    }

    private static Object result(Request q, List<String> ids, String key, List<Object> found) throws Refusal {
        List<Object> page = ids != null ? found : DropIn.page(q, found);
        return DropIn.ok(Json.of("total", found.size(), key, page));
    }
}
