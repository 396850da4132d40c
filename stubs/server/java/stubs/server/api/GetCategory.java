// Stands in for EMAPI getCategory, the place categories of categories.json: mode categoryList
// gives one group [{catGroupName, cat [{index, name}]}] (PoiCategoryCallback 1); mode
// selectedCategoryList gives the places of places.json in category subCat, by name, as [{rid (the
// place's region, the category page's tabs: 1 Hong Kong Island, 2 Kowloon, 3 New Territories, by
// GetFile.region), did (the place's number), name, address, lat, lng}] (ResponseCallback type 2).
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

public class GetCategory implements Api {
    public String name() { return "getCategory"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang(), mode = q.opt("mode", "categoryList");
        List<Map<String, Object>> cats = q.data.list("categories");
        if (mode.equals("selectedCategoryList")) {
            String sub = q.str("subCat");
            int rid = -1;
            for (int k = 0; k < cats.size(); k++) if (Data.s(cats.get(k), "id").equals(sub)) rid = k + 1;
            if (rid < 0) throw new Refusal("Invalid parameter: subCat");
            List<Map<String, Object>> places = new ArrayList<>();
            for (Map<String, Object> p : q.data.list("places")) if (sub.equals(p.get("category"))) places.add(p);
            places.sort(Comparator.comparing(p -> Data.text(p, "name", lang)));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : places) {
                out.add(Json.of("rid", List.of("HKI", "KLN", "NT").indexOf(GetFile.region(p)) + 1, "did", Integer.parseInt(Data.s(p, "id").replaceAll("\\D", "")),
                        "name", Data.text(p, "name", lang), "address", Data.text(p, "address", lang),
                        "lat", p.get("lat"), "lng", p.get("lon")));
            }
            return out;
        }
        if (!mode.equals("categoryList")) throw new Refusal("Invalid parameter: mode");
        List<Object> cat = new ArrayList<>();
        for (Map<String, Object> c : cats) cat.add(Json.of("index", c.get("id"), "name", Data.text(c, "name", lang)));
        return List.of(Json.of("catGroupName", groupName(lang), "cat", cat));
    }

    /** The name of the data's one group of categories. */
    static String groupName(String lang) { return lang.equals("EN") ? "Places" : "地點"; }
}
