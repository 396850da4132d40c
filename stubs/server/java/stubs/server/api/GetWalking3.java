// Stands in for EMAPI getWalking3: the walking route over the footways of roads.json from o to d
// ({"o":{lat,lon,name},"d":{..}} of the P2P detail, or olat/olng/dlat/dlng of the route search),
// 80 m a minute. ResponseCallback (type 4) reads header {dist, time}, textual_data (each step's
// turning_point_index, dir, desc, time, type, the nine showWarning* flags, roadWarningText, oh_0..7,
// dist), line_data {turning_point_index, lines "lon,lat"} and remarkOh/remarkLift;
// RouteSearchPanel.parseWalkRoute reads POINTS {POINT_NO, DESC, DIST, TIME, TYPE, DIR} and LINE
// [lon, lat]. Unlit paths warn at night; lifts run 06:00-24:00. No footway joins: {"error"}.
package stubs.server.api;

import java.time.LocalTime;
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

public class GetWalking3 implements Api {
    private static final String[] WARN = {"slopes", "narrow", "stair", "crossing", "escalator", "noDropKerb",
            "obstacles", "rail", "noLight"};
    private static final String[] FLAG = {"showWarningSlopes", "showWarningNarrow", "showWarningStair",
            "showWarningCrossing", "showWarningEscalator", "showWarningNoDropKerb", "showWarningPossibleObstacles",
            "showWarningRail", "showWarningNoLight"};

    public String name() { return "getWalking3"; }

    public Object answer(Request q) throws Refusal {
        double[] o = end(q, "o"), d = end(q, "d");
        String lang = q.lang();
        ZonedDateTime now = q.now();
        if (Data.meters(o[0], o[1], d[0], d[1]) > 5000) throw new Refusal("Too far to walk");
        List<Roads.Step> path = Roads.path(q.data, 'W', o[0], o[1], d[0], d[1], now);
        if (path == null) throw new Refusal("No walking route found");
        boolean night = now.toLocalTime().isAfter(LocalTime.of(19, 0)) || now.toLocalTime().isBefore(LocalTime.of(6, 30));
        boolean liftOpen = now.toLocalTime().isAfter(LocalTime.of(6, 0));
        List<Object> text = new ArrayList<>(), lines = new ArrayList<>(), points = new ArrayList<>();
        List<Object> line = Roads.line(path, o[0], o[1], d[0], d[1]);
        double first = path.isEmpty() ? Data.meters(o[0], o[1], d[0], d[1]) : Data.meters(o[0], o[1], path.get(0).lat(), path.get(0).lon());
        text.add(step(0, "0", Roads.word(4, lang), "ORIGIN", first, null, night, liftOpen));
        for (int k = 0; k < path.size(); k++) {
            Roads.Step s = path.get(k);
            String dir = String.valueOf(k == 0 ? 0 : Roads.turn(path.get(k - 1), s));
            text.add(step(k + 1, dir, Roads.say(k == 0 ? null : path.get(k - 1), s, lang),
                    Data.s(s.edge, "walkType"), s.meters, s.edge, night, liftOpen));
        }
        text.add(step(path.size() + 1, "0", Roads.word(6, lang), "DESTINATION", 0, null, night, liftOpen));
        for (int k = 0; k + 1 < line.size(); k++) {
            lines.add(Json.of("turning_point_index", String.valueOf(k), "lines", List.of(pt(line.get(k)), pt(line.get(k + 1)))));
        }
        for (Object t : text) {
            Map<String, Object> m = Json.obj(t);
            points.add(Json.of("POINT_NO", Integer.parseInt((String) m.get("turning_point_index")), "DESC", m.get("desc"),
                    "DIST", m.get("dist"), "TIME", m.get("time"), "TYPE", m.get("type"), "DIR", m.get("dir")));
        }
        double meters = Roads.length(path, o[0], o[1], d[0], d[1]);
        return Json.of("header", Json.of("dist", String.valueOf(Math.round(meters)),
                        "time", String.valueOf((long) Math.ceil(meters / Roads.WALK_M_PER_MIN))),
                "textual_data", text, "line_data", lines,
                "remarkOh", lang.equals("EN") ? "Lifts run 06:00-24:00." : "升降機服務時間 06:00-24:00。",
                "remarkLift", lang.equals("EN") ? "Lift closed for maintenance." : "升降機維修暫停。",
                "POINTS", points, "LINE", line, "END_LINE", "", "OFF_ROUTE", "");
    }

    /** lat, lon of end "o" or "d": the object's lat/lon, else olat/olng or dlat/dlng. */
    static double[] end(Request q, String k) throws Refusal {
        Object v = q.raw(k);
        if (v instanceof Map) {
            Map<String, Object> m = Json.obj(v);
            try {
                return new double[] {Double.parseDouble(String.valueOf(m.get("lat"))), Double.parseDouble(String.valueOf(m.get("lon")))};
            } catch (NumberFormatException e) {
                throw new Refusal("Invalid parameter: " + k);
            }
        }
        return new double[] {q.num(k + "lat"), q.has(k + "lng") ? q.num(k + "lng") : q.num(k + "lon")};
    }

    private static String pt(Object lonLat) {
        List<Object> p = Json.arr(lonLat);
        return p.get(0) + "," + p.get(1);
    }

    private static Map<String, Object> step(int k, String dir, String desc, String type, double meters,
                                            Map<String, Object> edge, boolean night, boolean liftOpen) {
        Map<String, Object> warn = edge != null && edge.get("warn") instanceof Map ? Json.obj(edge.get("warn")) : Map.of();
        Map<String, Object> m = Json.of("turning_point_index", String.valueOf(k), "dir", dir, "desc", desc);
        boolean lift = type.equals("LIFT");
        m.put("time", lift ? Json.of("type", liftOpen ? "OPEN" : "CLOSE") : Json.of());
        m.put("type", type);
        String text = "";
        for (int w = 0; w < WARN.length; w++) {
            String f = warn.containsKey(WARN[w]) ? String.valueOf(warn.get(WARN[w])) : "N";
            if (WARN[w].equals("noLight") && f.equals("C") && night) f = "Y";
            m.put(FLAG[w], f);
            if (f.equals("Y")) text += (text.isEmpty() ? "" : ", ") + WARN[w];
        }
        m.put("roadWarningText", text);
        for (int day = 0; day < 8; day++) m.put("oh_" + day, lift ? "06:00-24:00" : "");
        if (lift) for (int day = 0; day < 8; day++) m.put("l_main_" + day, day == 2 ? "00:00-06:00" : "");
        m.put("dist", String.valueOf(Math.round(meters)));
        return m;
    }
}
