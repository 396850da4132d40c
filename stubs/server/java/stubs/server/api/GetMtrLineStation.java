// Stands in for EMAPI getMtrLineStation: the rail lines with their stations in order, in the
// request's language (MtrLineStationCallback reads LINE_CODE and STATIONS[].STATION_NAME).
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetMtrLineStation implements Api {
    public String name() { return "getMtrLineStation"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> line : q.data.list("lines")) {
            if (!"MTR".equals(line.get("type"))) continue;
            List<Object> stations = new ArrayList<>();
            for (Object id : Json.arr(line.get("stops"))) {
                Map<String, Object> st = q.data.byId("stops", String.valueOf(id));
                stations.add(Json.of("STATION_ID", id, "STATION_CODE", st.get("code"),
                        "STATION_NAME", Data.text(st, "name", lang), "LAT", st.get("lat"), "LON", st.get("lon")));
            }
            out.add(Json.of("LINE_CODE", line.get("lineCode"), "LINE_COLOR", line.get("color"),
                    "LINE_NAME", Data.text(line, "name", lang), "ROUTE_ID", line.get("id"), "STATIONS", stations));
        }
        if (out.isEmpty()) throw Refusal.noResult();
        return out;
    }
}
