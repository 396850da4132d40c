// Stands in for EMAPI etraffic_api_get_incidents_list: the traffic incidents in force now
// (ApiResultHandler branch 0 reads id, incident_id, title, title_wa, content_text, speech_text,
// type_index, date, time, lat, lng and the box max_lat, max_lng, min_lat, min_lng).
package stubs.server.api;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class EtrafficIncidentsList implements Api {
    public String name() { return "etraffic_api_get_incidents_list"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.str("lang").toUpperCase();
        LocalDateTime now = q.now().toLocalDateTime();
        List<Object> out = new ArrayList<>();
        int n = 0;
        for (Map<String, Object> i : q.data.list("incidents")) {
            LocalDateTime start = LocalDateTime.parse(Data.s(i, "start"));
            if (start.isAfter(now)) continue;
            double lat = Data.d(i, "lat"), lon = Data.d(i, "lon");
            double box = "major".equals(i.get("severity")) ? 0.004 : 0.001;
            String type = Data.s(i, "type");
            String title = Data.text(i, "title", lang);
            out.add(Json.of("id", String.valueOf(++n), "incident_id", i.get("id"), "title", title,
                    "title_wa", title, "content_text", Data.text(i, "content", lang),
                    "speech_text", title + ". " + Data.text(i, "content", lang),
                    "type_index", type.equals("TRAFFIC") ? "1" : type.equals("BUS") ? "2" : "3",
                    "date", String.format("%04d/%02d/%02d", start.getYear(), start.getMonthValue(), start.getDayOfMonth()),
                    "time", String.format("%02d:%02d", start.getHour(), start.getMinute()),
                    "lat", String.valueOf(lat), "lng", String.valueOf(lon),
                    "max_lat", String.valueOf(lat + box), "max_lng", String.valueOf(lon + box),
                    "min_lat", String.valueOf(lat - box), "min_lng", String.valueOf(lon - box)));
        }
        return out.isEmpty() ? "{}" : out;
    }
}
