// Stands in for EMAPI keywordsearch: places, stops and car parks whose name or address (in any
// language) contains "keyword"; "type" "carpark" searches the car parks only. The search panels
// (KeywordSearchPanel.parseResults, SimpleSearchDialog.parseResults) read name, address, lat, lng;
// the quick search (NewQuickSearchDialog.onLocationSearchResult) also ft (the place's type) and id.
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class KeywordSearch implements Api {
    public String name() { return "keywordsearch"; }

    public Object answer(Request q) throws Refusal {
        String keyword = q.str("keyword").trim().toLowerCase(Locale.ROOT);
        String type = q.opt("type", "");
        String lang = q.lang();
        List<Object> out = new ArrayList<>();
        String[] files = type.equalsIgnoreCase("carpark") ? new String[] {"carparks"} : new String[] {"places", "stops", "carparks"};
        for (String file : files) {
            for (Map<String, Object> m : q.data.list(file)) {
                if (!matches(m, "name", keyword) && !matches(m, "address", keyword)) continue;
                String address = m.containsKey("address") ? Data.text(m, "address", lang) : "";
                Object kind = file.equals("places") ? m.get("category") : file;
                out.add(Json.of("id", String.valueOf(m.get("id")), "type", kind, "ft", String.valueOf(kind),
                        "name", Data.text(m, "name", lang), "address", address,
                        "lat", String.valueOf(m.get("lat")), "lng", String.valueOf(m.get("lon"))));
            }
        }
        return out;
    }

    private static boolean matches(Map<String, Object> m, String field, String keyword) {
        for (String lang : new String[] {"EN", "TC", "SC"}) {
            if (Data.text(m, field, lang).toLowerCase(Locale.ROOT).contains(keyword)) return true;
        }
        return false;
    }
}
