// Stands in for the legacy PHP page getTaxi.php (the elderly taxi page's cross-harbour stands,
// elderly PtTaxiView): a record per cross-harbour (XHT) stand of taxi.json, "|*|" after each, its
// fields joined by "||": longitude, latitude and its station's name.
package stubs.server.api;

import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Request;

public class GetTaxiPhp implements Api {
    public String name() { return "/getTaxi.php"; }

    public Object answer(Request q) {
        StringBuilder out = new StringBuilder();
        for (Map<String, Object> p : q.data.list("taxi"))
            for (Object so : Json.arr(p.get("stations")))
                for (Object o : Json.arr(Json.obj(so).get("stands"))) {
                    Map<String, Object> s = Json.obj(o);
                    if (Data.s(s, "type").equals("XHT"))
                        out.append(Data.s(s, "lon")).append("||").append(Data.s(s, "lat")).append("||")
                                .append(Data.text(Json.obj(so), "name", q.lang())).append("|*|");
                }
        return out.toString();
    }
}
