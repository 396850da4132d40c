// Stands in for EMAPI getFullCarparkList (the car park widget's picker): every car park of
// carparks.json, by name in the request's language. CarParkDetailCallback reads name and id;
// CarParkItemClickListener takes the id "carpark|<id>|<vacancy type>|<lat>|<lon>" apart. The vacancy
// type is the first the car park has of P, M, LGV, C.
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

public class GetFullCarparkList implements Api {
    public String name() { return "getFullCarparkList"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        List<Map<String, Object>> parks = q.data.list("carparks");
        parks.sort(Comparator.comparing((Map<String, Object> c) -> Data.text(c, "name", lang)));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : parks) {
            Map<String, Object> cap = Json.obj(c.get("capacity"));
            String type = "P";
            for (String t : new String[] {"P", "M", "LGV", "C"}) {
                if (cap.get(t) instanceof Number && ((Number) cap.get(t)).intValue() > 0) {
                    type = t;
                    break;
                }
            }
            out.add(Json.of("id", "carpark|" + c.get("id") + "|" + type + "|" + c.get("lat") + "|" + c.get("lon"),
                    "name", Data.text(c, "name", lang), "address", Data.text(c, "address", lang)));
        }
        if (out.isEmpty()) throw Refusal.noResult();
        return out;
    }
}
