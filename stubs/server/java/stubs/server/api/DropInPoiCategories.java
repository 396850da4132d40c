// Stands in for the map server's categories of a building, api/v3/categories?buildingId=[&floorId=]
// (com.bramerel.map.mapxusmap.api.services.PoiSearch, which the drop-in module's venue and building
// pages ask for their category buttons): the categories of dropin.json's POIs in that building (on
// that floor), once each, as {"result": [{id, category, title, description}]}: the category is the
// POI's dotted path (e.g. "transport.bus"), id and title those of its node in the category tree.
package stubs.server.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class DropInPoiCategories implements Api {
    public String name() { return "/bms/api/v3/categories"; }

    public Object answer(Request q) throws Refusal {
        String building = q.str("buildingId");
        Map<String, Object> found = new LinkedHashMap<>();
        for (Map<String, Object> p : DropIn.items(q, "pois")) {
            if (!building.equals(Data.s(p, "building"))) continue;
            if (q.has("floorId") && !Data.s(p, "floor").equals(q.str("floorId"))) continue;
            for (Object c : Json.arr(p.get("category"))) {
                String path = String.valueOf(c);
                if (found.containsKey(path)) continue;
                Map<String, Object> node = node(DropIn.data(q).get("categories"), path.split("\\."), 0);
                found.put(path, Json.of("id", node == null ? path : node.get("id"), "category", path,
                        "title", node == null ? null : DropIn.locale(node, "title"), "description", null));
            }
        }
        return Json.of("result", new ArrayList<>(found.values()));
    }

    /** The tree node of a dotted path, or null. */
    private static Map<String, Object> node(Object nodes, String[] path, int i) {
        if (nodes == null) return null;
        for (Object o : Json.arr(nodes)) {
            Map<String, Object> n = Json.obj(o);
            if (!path[i].equals(n.get("category"))) continue;
            return i == path.length - 1 ? n : node(n.get("child"), path, i + 1);
        }
        return null;
    }
}
