// Stands in for EMAPI etraffic_api_get_notices_list: the traffic notices in force today
// (ApiResultHandler branch 1 reads id, title, effective_period "yyyy/MM/dd - yyyy/MM/dd" whose
// first word is the notice date, and region).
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

public class EtrafficNoticesList implements Api {
    public String name() { return "etraffic_api_get_notices_list"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.str("lang").toUpperCase();
        LocalDate today = q.now().toLocalDate();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : q.data.list("notices")) {
            LocalDate from = LocalDate.parse(Data.s(n, "from")), to = LocalDate.parse(Data.s(n, "to"));
            if (today.isBefore(from) || today.isAfter(to)) continue;
            out.add(Json.of("id", n.get("id"), "title", Data.text(n, "title", lang),
                    "effective_period", from.toString().replace('-', '/') + " - " + to.toString().replace('-', '/'),
                    "region", n.get("region"), "type", n.get("type")));
        }
        return out.isEmpty() ? "{}" : out;
    }
}
