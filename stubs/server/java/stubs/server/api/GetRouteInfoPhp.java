// Stands in for the legacy PHP page getrouteinfo.php?route_name=&company_index=&lang= (the old
// regular mode's RouteInfoBusSearchActivity): the lines of lines.json whose route number starts with
// route_name (the app sends a space as "%20"; empty: every line) of the company_index chosen: 0 and
// -1 every bus and minibus, 20 the minibuses, 10 onwards the bus companies of the data in turn.
// A record per line ("|*|" after each), its fields "||" apart as the legacy route info pages read them:
// line id, route, first stop, last stop, company, legacy route type (1 bus, 2 minibus, ...), "2"
// (both ways), max route seq 2, hyperlink, special type 0, district, fare, remark code and text,
// remark, company code. No line: ERROR:No Result.
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetRouteInfoPhp implements Api {
    public String name() { return "/getrouteinfo.php"; }

    public Object answer(Request q) throws Refusal {
        String name = q.opt("route_name", "").replace("%20", " ").trim().toUpperCase();
        int company = (int) q.num("company_index");
        List<String> busCompanies = new ArrayList<>();
        for (Map<String, Object> l : q.data.list("lines")) {
            if (Data.s(l, "type").equals("BUS") && !busCompanies.contains(Data.s(l, "company"))) busCompanies.add(Data.s(l, "company"));
        }
        StringBuilder out = new StringBuilder();
        for (Map<String, Object> l : q.data.list("lines")) {
            String type = Data.s(l, "type"), route = Data.s(l, "route");
            boolean kind = ((company == 0 || company == -1) && (type.equals("BUS") || type.equals("GMB"))) || (company == 20 && type.equals("GMB"))
                    || (company >= 10 && company - 10 < busCompanies.size() && type.equals("BUS") && Data.s(l, "company").equals(busCompanies.get(company - 10)));
            if (!kind || !route.toUpperCase().startsWith(name)) continue;
            List<Object> stops = Json.arr(l.get("stops"));
            Map<String, Object> first = q.data.byId("stops", String.valueOf(stops.get(0)));
            Map<String, Object> last = q.data.byId("stops", String.valueOf(stops.get(stops.size() - 1)));
            out.append(String.join("||", Data.s(l, "id"), route, Data.text(first, "name", q.lang()), Data.text(last, "name", q.lang()),
                    Data.s(l, "company"), type.equals("GMB") ? "2" : "1", "2", "2", "", "0", "", Data.s(l, "fare"), "", "", "",
                    Data.s(l, "company"))).append("|*|");
        }
        if (out.length() == 0) throw Refusal.noResult();
        return out.toString();
    }
}
