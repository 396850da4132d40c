// Stands in for EMAPI getOtherInfo: the "other information" links of config.json (otherInfo) in
// force today, titled in the request's language, made absolute on this server (WebPages answers
// them). InfoResponseHandler 0 reads [{TITLE, LINK}].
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

public class GetOtherInfo implements Api {
    public String name() { return "getOtherInfo"; }

    public Object answer(Request q) throws Refusal {
        LocalDate today = q.now().toLocalDate();
        List<Object> out = new ArrayList<>();
        for (Object o : Json.arr(q.data.map("config").get("otherInfo"))) {
            Map<String, Object> i = Json.obj(o);
            if (today.isBefore(LocalDate.parse(Data.s(i, "from"))) || today.isAfter(LocalDate.parse(Data.s(i, "to")))) continue;
            out.add(Json.of("TITLE", Data.text(i, "title", q.lang()), "LINK", q.base + Data.s(i, "link") + "?lang=" + q.lang()));
        }
        return out;
    }
}
