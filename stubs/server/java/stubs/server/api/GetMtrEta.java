// Stands in for EMAPI getMtrEta: the next trains at station mtr_stop_id (its id or code) on each
// rail line calling there, both ways, from the timetable and the clock. MtrEtaCallback/MtrEtaView
// read STATION_NAME and DATA [{LINE_CODE, LINE_NAME, LINE_COLOR, LINE_MSGS [{TYPE, MSG, URL}] (the
// notices in force naming the line), DIRECTIONS [{DIR UP/DOWN, DIR_NAME, ETA_DATA [{DEST_NAME, PLAT,
// COUNTDOWN_TIME, CAR_LENGTH, CAR_LOADING [{C, L}]}]}]}]. Car loading L is 1 light, 2 busy, 3 full,
// heavier in rush hours and in the middle cars. The home strip's row (BookmarkAdapter) reads a
// direction's REMARK and REMARK_DISPLAY (empty: no remark) and a train's ACTUAL_TIME (HH:mm) and
// COUNTDOWN_TIME_VAL (the minutes, 0 when due).
package stubs.server.api;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Roads;

public class GetMtrEta implements Api {
    private static final int CARS = 8;

    public String name() { return "getMtrEta"; }

    public Object answer(Request q) throws Refusal {
        String id = q.str("mtr_stop_id");
        Map<String, Object> st = null;
        for (Map<String, Object> s : q.data.list("stops")) {
            if ("MTR".equals(s.get("type")) && (Data.s(s, "id").equals(id) || Data.s(s, "code").equalsIgnoreCase(id))) st = s;
        }
        if (st == null) throw Refusal.noResult();
        String lang = q.lang();
        ZonedDateTime now = q.now();
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> line : q.data.list("lines")) {
            if (!"MTR".equals(line.get("type"))) continue;
            List<Object> dirs = new ArrayList<>();
            for (String seq : new String[] {"1", "2"}) {
                Map<String, Object> r = q.data.route(Data.s(line, "id"), seq);
                List<Object> stops = Json.arr(r.get("stops"));
                int k = stops.indexOf(st.get("id"));
                if (k < 0 || k == stops.size() - 1) continue;
                String dest = Data.text(q.data.byId("stops", String.valueOf(stops.get(stops.size() - 1))), "name", lang);
                List<Object> etas = new ArrayList<>();
                for (ZonedDateTime t : Data.departures(r, k, now, 4)) {
                    long min = Duration.between(now, t).toMinutes();
                    List<Object> load = new ArrayList<>();
                    for (int c = 1; c <= CARS; c++) {
                        int l = 1 + (Roads.rush(now) ? 1 : 0) + (c > 2 && c < CARS - 1 && Roads.rush(now) ? 1 : 0);
                        load.add(Json.of("C", c, "L", String.valueOf(l)));
                    }
                    etas.add(Json.of("DEST_NAME", dest, "PLAT", seq, "COUNTDOWN_TIME", countdown(min, lang),
                            "TIME", t.toLocalDateTime().withSecond(0).withNano(0).toString().replace('T', ' '),
                            "ACTUAL_TIME", t.toLocalTime().withSecond(0).withNano(0).toString(), "COUNTDOWN_TIME_VAL", String.valueOf(Math.max(min, 0)),
                            "CAR_LENGTH", CARS, "CAR_LOADING", load));
                }
                dirs.add(Json.of("DIR", seq.equals("1") ? "DOWN" : "UP", "DIR_NAME", dest, "ETA_DATA", etas, "REMARK", "", "REMARK_DISPLAY", ""));
            }
            if (dirs.isEmpty()) continue;
            data.add(Json.of("LINE_CODE", line.get("lineCode"), "LINE_NAME", Data.text(line, "name", lang),
                    "LINE_COLOR", line.get("color"), "LINE_MSGS", messages(q, Data.s(line, "lineCode"), lang), "DIRECTIONS", dirs));
        }
        return Json.of("STATION_ID", st.get("id"), "STATION_NAME", Data.text(st, "name", lang), "DATA", data);
    }

    private static String countdown(long min, String lang) {
        if (min <= 0) return lang.equals("EN") ? "Arriving" : lang.equals("TC") ? "即將抵達" : "即将抵达";
        return min + (lang.equals("EN") ? " min" : lang.equals("TC") ? " 分鐘" : " 分钟");
    }

    private static List<Object> messages(Request q, String lineCode, String lang) {
        List<Object> out = new ArrayList<>();
        LocalDate today = q.now().toLocalDate();
        for (Map<String, Object> n : q.data.list("notices")) {
            if (!(n.get("lines") instanceof List) || !Json.arr(n.get("lines")).contains(lineCode)) continue;
            if (today.isBefore(LocalDate.parse(Data.s(n, "from"))) || today.isAfter(LocalDate.parse(Data.s(n, "to")))) continue;
            out.add(Json.of("TYPE", "text", "MSG", Data.text(n, "title", lang), "URL", ""));
        }
        return out;
    }
}
