// Stands in for the drop-in module's category tree: api/v1/categories/tree on its map server
// (CategoryRemoteApi.getCategories, featureType POI) and <theme>/category/category.json on its
// material server (getCategoryTrees; served here under material/). Both answer the tree of
// dropin.json as {code, message, result: [{id, category, title (StringWithLocale), child}]};
// a featureType other than POI has no categories.
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class DropInCategories implements Api {
    public String name() { return "/bms/api/v1/categories/tree"; }

    public Object answer(Request q) throws Refusal {
        if (!q.opt("featureType", "POI").equalsIgnoreCase("POI")) return DropIn.ok(new ArrayList<>());
        return DropIn.ok(tree(DropIn.data(q).get("categories")));
    }

    static List<Object> tree(Object nodes) {
        List<Object> out = new ArrayList<>();
        if (nodes == null) return out;
        for (Object o : Json.arr(nodes)) {
            Map<String, Object> n = Json.obj(o);
            out.add(Json.of("id", n.get("id"), "category", n.get("category"), "title", DropIn.locale(n, "title"),
                    "child", tree(n.get("child"))));
        }
        return out;
    }
}
