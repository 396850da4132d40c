// Stands in for EMAPI etraffic_api_get_incident: one started incident of incidents.json by id (its
// own id, or the list number "id" of etraffic_api_get_incidents_list). NewsContentHandler 0 reads
// html (the page shown) and location {lat, lng}; an unknown id gives {"error"}.
package stubs.server.api;

import java.time.LocalDateTime;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class EtrafficIncident implements Api {
    public String name() { return "etraffic_api_get_incident"; }

    public Object answer(Request q) throws Refusal {
        String id = q.str("id"), lang = q.lang();
        LocalDateTime now = q.now().toLocalDateTime();
        int n = 0;
        for (Map<String, Object> i : q.data.list("incidents")) {
            LocalDateTime start = LocalDateTime.parse(Data.s(i, "start"));
            if (start.isAfter(now)) continue;
            n++;
            if (!Data.s(i, "id").equals(id) && !String.valueOf(n).equals(id)) continue;
            String title = Data.text(i, "title", lang);
            String html = EtrafficNotice.page(title, start.toString().replace('T', ' '), Data.text(i, "content", lang));
            Map<String, Object> out = Json.of("id", String.valueOf(n), "incident_id", i.get("id"), "title", title, "html", html);
            if (!"N".equals(q.opt("showLoc", "Y"))) out.put("location", Json.of("lat", i.get("lat"), "lng", i.get("lon")));
            return out;
        }
        throw new Refusal("Invalid parameter: id");
    }
}
