// Stands in for EMAPI etraffic_api_get_announcements: the pinned announcements now: the started
// major incidents of incidents.json and the rail notices (those naming lines) of notices.json in
// force today. MultiCallback 8 reads [{id (a number), module, message, content, reference {type
// (the module, as AnnouncementView and the banner's tap read it), value (its id), subtype
// (the auto-speak category AnnouncementView checks: 1 heavy traffic, 2 railway, 0 other incidents)}}].
package stubs.server.api;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class EtrafficAnnouncements implements Api {
    public String name() { return "etraffic_api_get_announcements"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        LocalDateTime now = q.now().toLocalDateTime();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> i : q.data.list("incidents")) {
            if (!"major".equals(i.get("severity")) || LocalDateTime.parse(Data.s(i, "start")).isAfter(now)) continue;
            out.add(item(Data.s(i, "id"), "INCIDENT", Data.text(i, "title", lang), Data.text(i, "content", lang),
                    "TRAFFIC".equals(i.get("type")) ? "1" : "MTR".equals(i.get("type")) ? "2" : "0"));
        }
        LocalDate today = now.toLocalDate();
        for (Map<String, Object> n : q.data.list("notices")) {
            if (!(n.get("lines") instanceof List)) continue;
            if (today.isBefore(LocalDate.parse(Data.s(n, "from"))) || today.isAfter(LocalDate.parse(Data.s(n, "to")))) continue;
            out.add(item(Data.s(n, "id"), "NOTICE", Data.text(n, "title", lang), Data.text(n, "title", lang), "0"));
        }
        return out;
    }

    /** The announcement of news id: its number is the digits of the id, notices after 1000. */
    private static Map<String, Object> item(String id, String module, String message, String content, String subtype) {
        int n = Integer.parseInt(id.replaceAll("\\D", "")) + (module.equals("NOTICE") ? 1000 : 0);
        return Json.of("id", n, "module", module, "message", message, "content", content,
                "reference", Json.of("type", module, "value", id, "subtype", subtype));
    }
}
