// Stands in for the legacy PHP page eta_tram.php (the elderly route detail's tram ETA,
// elderly.MainActivity.getTramEtaList): the leg is asked by its first and last stop ids
// (stopids, stopide) or by route_id, route_seq, start_seq and end_seq. The answer is a record per
// coming departure at the first stop, from each line's timetable there (Data.departures, as
// getEta), soonest first, "|*|" after each, its fields joined by "||": stop id, route, line id,
// time, destination, company, "R" when the line goes on to the last stop (else "N") and minutes.
// No departure gives ERROR:No Result.
package stubs.server.api;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class EtaTramPhp implements Api {
    public String name() { return "/eta_tram.php"; }

    public Object answer(Request q) throws Refusal {
        String from, to;
        if (q.has("route_id")) {
            Map<String, Object> r = q.data.route(q.str("route_id"), q.str("route_seq"));
            if (r == null) throw Refusal.noResult();
            List<Object> ids = Json.arr(r.get("stops"));
            from = String.valueOf(ids.get(Integer.parseInt(q.str("start_seq")) - 1));
            to = String.valueOf(ids.get(Integer.parseInt(q.str("end_seq")) - 1));
        } else {
            from = q.str("stopids");
            to = q.str("stopide");
        }
        ZonedDateTime now = q.now();
        List<String[]> rows = new ArrayList<>();
        for (Object[] at : q.data.linesAt(from)) {
            Map<String, Object> line = Json.obj(at[0]);
            List<Object> stops = Json.arr(line.get("stops"));
            int k = (Integer) at[1];
            if (k == stops.size() - 1) continue;
            Map<String, Object> dest = q.data.byId("stops", String.valueOf(stops.get(stops.size() - 1)));
            boolean reaches = stops.subList(k + 1, stops.size()).stream().anyMatch(s -> String.valueOf(s).equals(to));
            for (ZonedDateTime t : Data.departures(line, k, now, 3))
                rows.add(new String[] {from, Data.s(line, "route"), Data.s(line, "id"), t.toLocalTime().toString(),
                        dest == null ? "" : Data.text(dest, "name", q.lang()), Data.s(line, "company"),
                        reaches ? "R" : "N", String.valueOf(Duration.between(now, t).toMinutes())});
        }
        if (rows.isEmpty()) throw Refusal.noResult();
        rows.sort(Comparator.comparingLong(r -> Long.parseLong(r[7])));
        StringBuilder out = new StringBuilder();
        for (String[] r : rows) out.append(String.join("||", r)).append("|*|");
        return out.toString();
    }
}
