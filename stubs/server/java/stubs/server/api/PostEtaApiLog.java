// Stands in for EMAPI postEtaApiLog (the ETA call log): "log" holds records joined by "|--|", each
// INPUT|-|HAS_OUTPUT|-|TIMESTAMP|-|HKEM_CALL_ID|-|LAT|-|LNG|-|SESSION_ID|-|ATTEMPT, kept in memory
// by hkem_user. EtaLogUploadCallback reads resultCode (OK; else the rows stay on the device);
// records that do not have the eight fields give resultCode FAIL and keep nothing.
package stubs.server.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class PostEtaApiLog implements Api {
    static final Map<String, List<String[]>> LOGS = new LinkedHashMap<>();

    public String name() { return "postEtaApiLog"; }

    public Object answer(Request q) throws Refusal {
        List<String[]> records = new ArrayList<>();
        for (String r : q.str("log").split("\\|--\\|")) {
            String[] f = r.split("\\|-\\|", -1);
            if (f.length != 8) return Json.of("resultCode", "FAIL", "reason", "Malformed record");
            records.add(f);
        }
        String user = q.opt("hkem_user", "");
        synchronized (LOGS) {
            LOGS.computeIfAbsent(user, k -> new ArrayList<>()).addAll(records);
        }
        return Json.of("resultCode", "OK", "count", records.size());
    }
}
