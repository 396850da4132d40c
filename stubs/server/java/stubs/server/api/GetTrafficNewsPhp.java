// Stands in for the legacy PHP page getTrafficNews.php (the elderly traffic news page,
// elderly.ui.OblaLioView.updateListView): the traffic notices of notices.json in force today, in
// the form's language, grouped by their type: a heading record "1||<type>||||||" before each group,
// then one record "0||<type>||<title>||<yyyy/MM/dd from>||<link: web/notice/<id>>" per notice,
// each ending in "|*|".
package stubs.server.api;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetTrafficNewsPhp implements Api {
    public String name() { return "/getTrafficNews.php"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        LocalDate today = q.now().toLocalDate();
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (Map<String, Object> n : q.data.list("notices")) {
            LocalDate from = LocalDate.parse(Data.s(n, "from")), to = LocalDate.parse(Data.s(n, "to"));
            if (today.isBefore(from) || today.isAfter(to)) continue;
            String type = Data.s(n, "type");
            groups.computeIfAbsent(type, k -> new ArrayList<>())
                    .add("0||" + type + "||" + Data.text(n, "title", lang) + "||" + from.toString().replace('-', '/') + "||" + q.base + "web/notice/" + n.get("id") + "?lang=" + lang);
        }
        if (groups.isEmpty()) throw Refusal.noResult();
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            out.append("1||").append(g.getKey()).append("||||||").append("|*|");
            for (String r : g.getValue()) out.append(r).append("|*|");
        }
        return out.toString();
    }
}
