// Stands in for EMAPI postLocLog (the opt-in location log): "log" holds rows "uid||lat||lon||
// accuracy||timestamp||isbackground" each ended by "|-|"; the rows are kept in memory by uid for
// et/view_loc_log.php. OsmLogResultHandler reads result (OK, else the stored rows stay on the
// device); a malformed row gives result FAIL and keeps nothing.
package stubs.server.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class PostLocLog implements Api {
    /** uid to its rows {lat, lon, accuracy, time, background}, oldest first. */
    static final Map<String, List<Map<String, Object>>> LOGS = new LinkedHashMap<>();

    public String name() { return "postLocLog"; }

    public Object answer(Request q) throws Refusal {
        List<String[]> rows = new ArrayList<>();
        for (String row : q.str("log").split("\\|-\\|")) {
            if (row.isEmpty()) continue;
            String[] f = row.split("\\|\\|", -1);
            try {
                if (f.length != 6) throw new NumberFormatException();
                Double.parseDouble(f[1]);
                Double.parseDouble(f[2]);
            } catch (NumberFormatException e) {
                return Json.of("result", "FAIL", "reason", "Malformed row: " + row);
            }
            rows.add(f);
        }
        synchronized (LOGS) {
            for (String[] f : rows) {
                LOGS.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Json.of("lat", f[1], "lon", f[2], "accuracy", f[3],
                        "time", f[4], "background", f[5]));
            }
        }
        return Json.of("result", "OK", "rows", rows.size());
    }
}
