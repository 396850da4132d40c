// Stands in for EMAPI getBusNewsAvailability2: the bus and rail news items for the home screen
// (read as a JSON array of {type, title, url}, type BUS or MTR as HomeView's incident icons name
// them), from the data's incidents and notices in force now.
package stubs.server.api;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetBusNewsAvailability2 implements Api {
    public String name() { return "getBusNewsAvailability2"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.str("lang").toUpperCase();
        LocalDate today = q.now().toLocalDate();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : q.data.list("incidents")) {
            String type = Data.s(n, "type");
            if (!type.equals("BUS") && !type.equals("MTR")) continue;
            if (today.isBefore(LocalDate.parse(Data.s(n, "start").substring(0, 10)))) continue;
            out.add(item(q, type, Data.text(n, "title", lang), "incident", n.get("id"), lang));
        }
        for (Map<String, Object> n : q.data.list("notices")) {
            String type = Data.s(n, "type");
            if (!type.equals("BUS") && !type.equals("MTR")) continue;
            if (today.isBefore(LocalDate.parse(Data.s(n, "from"))) || today.isAfter(LocalDate.parse(Data.s(n, "to")))) continue;
            out.add(item(q, type, Data.text(n, "title", lang), "notice", n.get("id"), lang));
        }
        return out;
    }

    private static Object item(Request q, String type, String title, String kind, Object id, String lang) {
        return Json.of("type", type, "title", title,
                "url", q.base + "web/" + kind + "/" + id + "?lang=" + lang.toLowerCase());
    }
}
