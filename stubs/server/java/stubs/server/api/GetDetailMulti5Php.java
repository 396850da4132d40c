// Stands in for the legacy PHP page getDetailMulti5.php (a journey's detail in the elderly mode,
// elderly.MainActivity.getDetailMulti): the input holds one record per leg ending in "|-|", its
// fields joined by "||" (0, route id, route direction, first and last stop number, ...). The answer
// is five sections joined by "|##|": the stops of each leg (a record per stop, "|*|" after each,
// "|**|" after each leg: route id, stop number, longitude, latitude, "", name, a rail leg's line
// details (else ""), "", stop id), nothing, no CCTV, an empty link per leg and a sentence per leg to read
// aloud. An MTR leg's stop is named as a station and its exit, "<station> - <exit>", which the app
// splits at the " - " to put its exit label before the exit. A route the data does not hold gives the empty first leg of "not found".
package stubs.server.api;

import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetDetailMulti5Php implements Api {
    public String name() { return "/getDetailMulti5.php"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        StringBuilder stops = new StringBuilder(), links = new StringBuilder(), speech = new StringBuilder();
        for (String leg : q.str("input").split("\\|-\\|")) {
            if (leg.isEmpty()) continue;
            String[] f = leg.split("\\|\\|", -1);
            Map<String, Object> r = q.data.route(f[1], f[2]);
            if (r == null) return "|**|";
            List<Object> ids = Json.arr(r.get("stops"));
            int from = Integer.parseInt(f[3]), to = Integer.parseInt(f[4]);
            if (to < from) to = ids.size();
            // A rail leg's stops carry its line: English, traditional and simplified name and colour, "@@" after it.
            String line = "MTR".equals(Data.s(r, "type")) ? String.join(",", Data.text(r, "name", "EN"), Data.text(r, "name", "TC"),
                    Data.text(r, "name", "SC"), Data.s(r, "color")) + "@@" : "";
            for (int k = from; k <= to && k <= ids.size(); k++) {
                Map<String, Object> s = q.data.byId("stops", String.valueOf(ids.get(k - 1)));
                stops.append(String.join("||", Data.s(r, "id"), String.valueOf(k), Data.s(s, "lon"), Data.s(s, "lat"), "",
                        Data.text(s, "name", lang) + (line.isEmpty() ? "" : " - " + Data.s(s, "exit")), line, "", Data.s(s, "id"))).append("|*|");
            }
            stops.append("|**|");
            links.append("|*|");
            Map<String, Object> a = q.data.byId("stops", String.valueOf(ids.get(from - 1)));
            speech.append(Data.s(r, "company")).append(' ').append(Data.s(r, "route")).append(": ")
                    .append(Data.text(a, "name", lang)).append(" - ").append(f.length > 10 ? f[10] : "").append("|*|");
        }
        return stops + "|##||##||##|" + links + "|##|" + speech;
    }
}
