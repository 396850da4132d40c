// Stands in for EMAPI get_mtr_service_status_route_detail: the service status of the rail lines
// at the stations of each MTR leg (mtrFrom, mtrTo and mtrStopList, station ids): the notices of
// notices.json naming a line and in force today (amber, linking to web/notice/<id>), else normal
// service (green). RouteStatusParser reads [{MTR_LINECODE, STOP_ID, MTR_LINE (a JSON array as
// text: [{DESC, URL, COLOR}]), MTR_STOP (the station's own notices, as text: none in the data)}].
package stubs.server.api;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class MtrServiceStatusRouteDetail implements Api {
    public String name() { return "get_mtr_service_status_route_detail"; }

    public Object answer(Request q) throws Refusal {
        Set<String> stations = new LinkedHashSet<>();
        for (Object o : q.list("mtrFrom")) stations.add(String.valueOf(o));
        if (q.has("mtrStopList")) {
            for (Object l : q.list("mtrStopList")) {
                if (l instanceof List) for (Object s : Json.arr(l)) stations.add(String.valueOf(s instanceof Map ? Json.obj(s).get("STOP_ID") : s));
            }
        }
        for (Object o : q.list("mtrTo")) stations.add(String.valueOf(o));
        String lang = q.lang();
        LocalDate today = q.now().toLocalDate();
        List<Object> out = new ArrayList<>();
        for (String st : stations) {
            for (Map<String, Object> line : q.data.list("lines")) {
                if (!"MTR".equals(line.get("type")) || !Json.arr(line.get("stops")).contains(num(st))) continue;
                String code = Data.s(line, "lineCode");
                List<Object> status = new ArrayList<>();
                for (Map<String, Object> n : q.data.list("notices")) {
                    if (!(n.get("lines") instanceof List) || !Json.arr(n.get("lines")).contains(code)) continue;
                    if (today.isBefore(LocalDate.parse(Data.s(n, "from"))) || today.isAfter(LocalDate.parse(Data.s(n, "to")))) continue;
                    status.add(Json.of("DESC", Data.text(n, "title", lang), "URL", q.base + "web/notice/" + n.get("id") + "?lang=" + lang, "COLOR", "#F9A825"));
                }
                if (status.isEmpty()) {
                    status.add(Json.of("DESC", lang.equals("EN") ? "Normal service" : lang.equals("TC") ? "服務正常" : "服务正常", "URL", "", "COLOR", "#2E7D32"));
                }
                out.add(Json.of("MTR_LINECODE", code, "STOP_ID", st, "MTR_LINE", Json.write(status), "MTR_STOP", "[]"));
            }
        }
        return out;
    }

    private static Object num(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return id;
        }
    }
}
