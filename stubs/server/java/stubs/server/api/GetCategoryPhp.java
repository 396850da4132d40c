// Stands in for the legacy PHP page getCategory.php?lang=&level=&option=&district= (the elderly
// route search's place categories, RoutesearchCategoryView), a record per row ("|*|" after each),
// its fields joined by "||": level 0 the data's one group of categories (id||name, as EMAPI
// getCategory's catGroupName); level 1, option that group, the categories of categories.json
// (id||name); level 2, option a category, its places of places.json by name
// (id||name||lat||lon), district 0 all, -1 Hong Kong Island, -2 Kowloon, -3 New Territories (the
// place's region as GetFile.region). None: ERROR:No Result.
package stubs.server.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCategoryPhp implements Api {
    static final String GROUP = "PLACES";

    public String name() { return "/getCategory.php"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang(), level = q.opt("level", "0"), option = q.opt("option", "");
        StringBuilder out = new StringBuilder();
        if (level.equals("0")) out.append(GROUP).append("||").append(GetCategory.groupName(lang)).append("|*|");
        else if (level.equals("1") && option.equals(GROUP))
            for (Map<String, Object> c : q.data.list("categories")) out.append(Data.s(c, "id")).append("||").append(Data.text(c, "name", lang)).append("|*|");
        else if (level.equals("2")) {
            String region = Map.of("-1", "HKI", "-2", "KLN", "-3", "NT").getOrDefault(q.opt("district", "0"), "");
            List<Map<String, Object>> places = new ArrayList<>();
            for (Map<String, Object> p : q.data.list("places"))
                if (option.equals(p.get("category")) && (region.isEmpty() || region.equals(GetFile.region(p)))) places.add(p);
            places.sort(Comparator.comparing(p -> Data.text(p, "name", lang)));
            for (Map<String, Object> p : places)
                out.append(Data.s(p, "id")).append("||").append(Data.text(p, "name", lang)).append("||")
                        .append(Data.s(p, "lat")).append("||").append(Data.s(p, "lon")).append("|*|");
        } else throw new Refusal("Invalid parameter: " + (level.equals("1") ? "option" : "level"));
        if (out.length() == 0) throw Refusal.noResult();
        return out.toString();
    }
}
