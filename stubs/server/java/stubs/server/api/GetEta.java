// Stands in for EMAPI getEta: the next arrivals at the asked stops, from the timetable and the
// clock. The request's param.data is a list of {ROUTE_ID, ROUTE_SEQ, FR_STOP_ID, FR_STOP_SEQ,
// COMPANY_CODE, FR_MTR_STOP_ID, MTR_STOP}; each answer (EtaResponseCallback, EtaFormatter) has
// ROUTE_ID, ROUTE_SEQ, FR_STOP_ID, FR_STOP_SEQ, COMPANY_CODE, SOURCE_HTTP_CODE, REMARK_DISPLAY,
// ETA_DATA [{ACTUAL_TIME, COUNTDOWN_TIME, REMARK, REMARK_ONLY}] and, for MTR, MTR_STOP and
// ETA_MTR {ETA: [{PLATFORM, DEST}]}. The residents' services of getFile's estates run by GetFile.estateRoute.
package stubs.server.api;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetEta implements Api {
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    public String name() { return "getEta"; }

    public Object answer(Request q) throws Refusal {
        List<Object> asked = q.list("data");
        if (asked.isEmpty()) throw new Refusal("Missing parameter: data");
        String lang = q.lang();
        ZonedDateTime now = q.now();
        List<Object> out = new ArrayList<>();
        for (Object o : asked) {
            Map<String, Object> a = Json.obj(o);
            String routeId = Data.s(a, "ROUTE_ID"), stopId = Data.s(a, "FR_STOP_ID");
            if (stopId.isEmpty()) stopId = Data.s(a, "FR_MTR_STOP_ID");
            if (routeId.isEmpty() || stopId.isEmpty()) throw new Refusal("Missing parameter: ROUTE_ID/FR_STOP_ID");
            String dir = Data.s(a, "ROUTE_SEQ").equals("2") ? "2" : "1";
            Map<String, Object> line = q.data.route(routeId, dir);
            if (line == null) line = GetFile.estateRoute(q, routeId, dir);
            int seq = -1;
            if (line != null) {
                List<Object> stops = Json.arr(line.get("stops"));
                for (int k = 0; k < stops.size(); k++) if (String.valueOf(stops.get(k)).equals(stopId)) seq = k;
            }
            String company = line == null ? Data.s(a, "COMPANY_CODE") : Data.s(line, "company");
            List<Object> etas = new ArrayList<>(), mtr = new ArrayList<>();
            String remark = "";
            if (seq < 0) {
                remark = lang.equals("EN") ? "No such route or stop" : "沒有此路線或車站";
            } else {
                List<Object> stops = Json.arr(line.get("stops"));
                boolean terminus = seq == stops.size() - 1;
                Map<String, Object> dest = q.data.byId("stops", String.valueOf(stops.get(stops.size() - 1)));
                List<ZonedDateTime> next = Data.departures(line, seq, now, 3);
                if (terminus || next.isEmpty()) {
                    remark = terminus ? (lang.equals("EN") ? "Terminus" : "終點站")
                            : (lang.equals("EN") ? "Service ended" : "服務已結束");
                }
                for (int k = 0; k < next.size() && !terminus; k++) {
                    ZonedDateTime t = next.get(k);
                    long mins = Duration.between(now, t).toMinutes();
                    boolean last = k == next.size() - 1 && next.size() < 3;
                    etas.add(Json.of("ACTUAL_TIME", t.format(HM), "COUNTDOWN_TIME", String.valueOf(mins),
                            "REMARK", last ? (lang.equals("EN") ? "Last" : "尾班") : "", "REMARK_ONLY", "N"));
                    mtr.add(Json.of("PLATFORM", String.valueOf(1 + seq % 2), "DEST", dest == null ? "" : Data.text(dest, "name", lang)));
                }
            }
            Map<String, Object> r = Json.of("ROUTE_ID", line == null ? routeId : line.get("id"),
                    "ROUTE_SEQ", Integer.parseInt(dir),
                    "FR_STOP_ID", stopId.matches("\\d+") ? (Object) Long.parseLong(stopId) : stopId, "FR_STOP_SEQ", seq < 0 ? Data.s(a, "FR_STOP_SEQ") : seq + 1,
                    "COMPANY_CODE", company, "SOURCE_HTTP_CODE", seq < 0 ? "404" : "200",
                    "REMARK_DISPLAY", remark, "ETA_DATA", etas);
            if ("MTR".equals(company) && line != null) {
                r.put("MTR_STOP", Json.of("LineId", line.get("lineCode"), "LineSeq", dir, "StopId", stopId));
                r.put("ETA_MTR", Json.of("ETA", mtr));
            }
            out.add(r);
        }
        return out;
    }
}
