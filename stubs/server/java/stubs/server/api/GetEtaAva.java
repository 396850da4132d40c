// Stands in for EMAPI getEtaAva: which routes and stops have real-time arrivals (ActivityCallback
// case 9 reads the arrays GMB, FERRY, MTR_STOP, PI, RS and ETA_EXCEPTION {ROUTE_ID, NAME}). Lines
// with a timetable have ETA; a line outside its service hours right now is an exception. RS: the
// residents' services of getFile's estates (GetFile.estateLine), which getEta times.
package stubs.server.api;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetEtaAva implements Api {
    public String name() { return "getEtaAva"; }

    public Object answer(Request q) throws Refusal {
        List<Object> gmb = new ArrayList<>(), ferry = new ArrayList<>(), mtr = new ArrayList<>();
        List<Object> exId = new ArrayList<>(), exName = new ArrayList<>(), rs = new ArrayList<>();
        LocalTime now = q.now().toLocalTime();
        for (Map<String, Object> line : q.data.list("lines")) {
            String type = Data.s(line, "type");
            if (type.equals("GMB")) gmb.add(line.get("id"));
            if (type.equals("FERRY")) ferry.add(line.get("id"));
            if (type.equals("MTR")) {
                for (Object s : Json.arr(line.get("stops"))) if (!mtr.contains(s)) mtr.add(s);
            }
            LocalTime first = LocalTime.parse(Data.s(line, "first")), last = LocalTime.parse(Data.s(line, "last"));
            if (now.isBefore(first) || now.isAfter(last)) {
                exId.add(line.get("id"));
                exName.add(line.get("route"));
            }
        }
        for (int n = 80001; GetFile.estateLine(q, String.valueOf(n)) != null; n++) rs.add(n);
        return Json.of("GMB", gmb, "FERRY", ferry, "MTR_STOP", mtr,
                "ETA_EXCEPTION", Json.of("ROUTE_ID", exId, "NAME", exName),
                "PI", new ArrayList<>(), "RS", rs);
    }
}
