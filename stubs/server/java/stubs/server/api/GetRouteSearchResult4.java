// Stands in for EMAPI getRouteSearchResult4: public transport journeys from olat/olng to dlat/dlng
// over the data's lines, direct or with one change (walking up to "walk" metres, default 800, to
// and from stops and 250 m between them), timed from the timetable and the clock (or "time"
// HH:mm today; see departure for the route page's day, time and offset). The route page's ride options: rideWalk
// "1" walks up to 400 m (unless walk is given), walkingMode "2" (barrier-free) walks at 50 m a
// minute, rideMode "1" rides rail only and "2" the others only, transferPrefer "1" gives direct
// journeys only, mtrPrefer "2" puts journeys by MTR first, rideOrder "0" least walking first, "1"
// lowest fare first, else fastest first. Each journey has TOTAL_IMPED (minutes), PRICE, the
// HIDE_WALK_* flags and ROUTES,
// its legs with the fields RouteSearchP2PDetailPresenter reads (ROUTE_ID, ROUTE_SEQ, ROUTE_NM,
// ROUTE_TYPE, COMPANY_CODE, FR_/TO_ stop ids, seqs, names and X/Y, STOPS with each stop's route,
// and its rail line's code, colour and name (RAIL_LINE_<lang>), HYPERLINK, its line's RoutePage, SPEECH_SCRIPT,
// the leg read out, ...).
package stubs.server.api;

import java.time.Duration;
import java.time.LocalTime;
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

public class GetRouteSearchResult4 implements Api {
    private static final double WALK_M_PER_MIN = 80;

    public String name() { return "getRouteSearchResult4"; }

    public Object answer(Request q) throws Refusal {
        double olat = q.num("olat"), olon = q.has("olng") ? q.num("olng") : q.num("olon");
        double dlat = q.num("dlat"), dlon = q.has("dlng") ? q.num("dlng") : q.num("dlon");
        double walk = q.optNum("walk", q.opt("rideWalk", "0").equals("1") ? 400 : 800);
        double v = q.opt("walkingMode", "0").equals("2") ? 50 : WALK_M_PER_MIN;
        String mode = q.opt("rideMode", "0"), order = q.opt("rideOrder", "2");
        boolean direct = q.opt("transferPrefer", "2").equals("1"), mtrFirst = q.opt("mtrPrefer", "1").equals("2");
        String lang = q.lang();
        ZonedDateTime start = departure(q);
        if (q.has("time")) start = start.with(LocalTime.parse(q.str("time")));
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> line : q.data.routes()) {
            boolean rail = Data.s(line, "type").equals("MTR");
            if (mode.equals("0") || mode.equals("1") == rail) lines.add(line);
        }
        List<Map<String, Object>> journeys = new ArrayList<>();
        Map<Map<String, Object>, Double> walked = new java.util.IdentityHashMap<>();
        for (Map<String, Object> a : lines) {
            List<Object> sa = Json.arr(a.get("stops"));
            for (int i = 0; i < sa.size(); i++) {
                Map<String, Object> board = stop(q, sa.get(i));
                double w0 = Data.meters(olat, olon, Data.d(board, "lat"), Data.d(board, "lon"));
                if (w0 > walk) continue;
                for (int j = i + 1; j < sa.size(); j++) {
                    Map<String, Object> alight = stop(q, sa.get(j));
                    double w1 = Data.meters(Data.d(alight, "lat"), Data.d(alight, "lon"), dlat, dlon);
                    if (w1 <= walk) {
                        List<Object> legs = new ArrayList<>();
                        ZonedDateTime t = leg(q, a, i, j, start.plusMinutes(walkMin(w0, v)), lang, legs);
                        if (t != null) journeys.add(journey(legs, Duration.between(start, t).toMinutes() + walkMin(w1, v), w0, w1));
                        if (t != null) walked.put(journeys.get(journeys.size() - 1), w0 + w1);
                    }
                    if (direct) continue;
                    for (Map<String, Object> b : lines) {
                        if (b.get("id").equals(a.get("id"))) continue;
                        List<Object> sb = Json.arr(b.get("stops"));
                        for (int k = 0; k < sb.size(); k++) {
                            Map<String, Object> change = stop(q, sb.get(k));
                            double wc = Data.meters(Data.d(alight, "lat"), Data.d(alight, "lon"), Data.d(change, "lat"), Data.d(change, "lon"));
                            if (wc > 250) continue;
                            for (int m = k + 1; m < sb.size(); m++) {
                                Map<String, Object> end = stop(q, sb.get(m));
                                double w2 = Data.meters(Data.d(end, "lat"), Data.d(end, "lon"), dlat, dlon);
                                if (w2 > walk || w1 <= walk) continue;
                                List<Object> legs = new ArrayList<>();
                                ZonedDateTime t = leg(q, a, i, j, start.plusMinutes(walkMin(w0, v)), lang, legs);
                                if (t == null) continue;
                                t = leg(q, b, k, m, t.plusMinutes(walkMin(wc, v)), lang, legs);
                                if (t != null) journeys.add(journey(legs, Duration.between(start, t).toMinutes() + walkMin(w2, v), w0, w2));
                                if (t != null) walked.put(journeys.get(journeys.size() - 1), w0 + wc + w2);
                            }
                        }
                    }
                }
            }
        }
        if (journeys.isEmpty()) throw Refusal.noResult();
        Comparator<Map<String, Object>> fastest = Comparator.comparingInt((Map<String, Object> j) -> ((Number) j.get("TOTAL_IMPED")).intValue())
                .thenComparingDouble(j -> ((Number) j.get("PRICE")).doubleValue());
        Comparator<Map<String, Object>> by = order.equals("0") ? Comparator.comparingDouble((Map<String, Object> j) -> walked.get(j)).thenComparing(fastest)
                : order.equals("1") ? Comparator.comparingDouble((Map<String, Object> j) -> ((Number) j.get("PRICE")).doubleValue()).thenComparing(fastest)
                : fastest;
        if (mtrFirst) by = Comparator.comparing((Map<String, Object> j) -> !String.valueOf(j.get("MIX_MODE")).contains("MTR")).thenComparing(by);
        journeys.sort(by);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> j : journeys) {
            if (out.size() == 5) break;
            j.put("ID", out.size() + 1);
            out.add(j);
        }
        return out;
    }

    /**
     * When the route page's search sets out: now, or on the coming searchWeekday (0 Sunday and public holidays,
     * 1 to 6 Monday to Saturday) at searchTime (HHmm, the app's blanks for zeros: " 9 5" is 09:05), then
     * departTimeOffset minutes later. getDriving's departure too.
     */
    public static ZonedDateTime departure(Request q) throws Refusal {
        ZonedDateTime t = q.now();
        if (q.has("searchWeekday")) {
            int day = (int) q.num("searchWeekday");
            t = t.with(java.time.temporal.TemporalAdjusters.nextOrSame(day == 0 ? java.time.DayOfWeek.SUNDAY : java.time.DayOfWeek.of(day)));
        }
        if (q.has("searchTime")) {
            String hm = q.str("searchTime").replace(' ', '0');
            try {
                t = t.with(LocalTime.of(Integer.parseInt(hm.substring(0, hm.length() - 2)), Integer.parseInt(hm.substring(hm.length() - 2))));
            } catch (RuntimeException e) {
                throw new Refusal("Invalid parameter: searchTime");
            }
        }
        return t.plusMinutes((long) q.optNum("departTimeOffset", 0));
    }

    private static Map<String, Object> stop(Request q, Object id) { return q.data.byId("stops", String.valueOf(id)); }

    private static long walkMin(double meters, double v) { return Math.round(Math.ceil(meters / v)); }

    /** Adds the leg of line from stop index i to j, boarding at or after ready; its arrival, or null. */
    static ZonedDateTime leg(Request q, Map<String, Object> line, int i, int j, ZonedDateTime ready, String lang, List<Object> legs) {
        List<ZonedDateTime> dep = Data.departures(line, i, ready, 1);
        if (dep.isEmpty()) return null;
        List<Object> ids = Json.arr(line.get("stops"));
        List<Object> mins = Json.arr(line.get("minutes"));
        ZonedDateTime arrive = dep.get(0).plusMinutes(((Number) mins.get(j)).intValue() - ((Number) mins.get(i)).intValue());
        Map<String, Object> fr = stop(q, ids.get(i)), to = stop(q, ids.get(j));
        String type = Data.s(line, "type");
        boolean mtr = type.equals("MTR");
        List<Object> stops = new ArrayList<>();
        for (int k = i; k <= j; k++) {
            Map<String, Object> s = stop(q, ids.get(k));
            stops.add(Json.of("STOP_ID", s.get("id"), "STOP_SEQ", k + 1, "STOP_NM", Data.text(s, "name", lang),
                    "LAT", s.get("lat"), "LNG", s.get("lon"), "ROUTE_NM", line.get("route"), "MTR_IS_WALK", "N",
                    "RAIL_LINE_CODE", mtr ? line.get("lineCode") : "", "RAIL_LINE_COLOR", line.get("color"),
                    "RAIL_LINE_" + lang, mtr ? Data.text(line, "name", lang) : ""));
        }
        legs.add(Json.of(
                "ROUTE_ID", line.get("id"), "ROUTE_SEQ", line.get("seq"), "ROUTE_NM", line.get("route"),
                "ROUTE_TYPE", type.equals("BUS") ? 1 : type.equals("GMB") ? 2 : mtr ? 3 : 8,
                "COMPANY_CODE", line.get("company"), "COMPANY_NAME", line.get("company"),
                "SPECIAL_TYPE", 0, "PAYMENT_METHOD", 0, "FARE_REMARK", "", "PRICE", line.get("fare"),
                "FR_STOP_ID", fr.get("id"), "TO_STOP_ID", to.get("id"), "FR_STOP_SEQ", i + 1, "TO_STOP_SEQ", j + 1,
                "FR_MTR_STOP_ID", mtr ? fr.get("id") : 0, "TO_MTR_STOP_ID", mtr ? to.get("id") : 0,
                "MTR_STOP_LIST", new ArrayList<>(), "MTR_IS_WALK", "N",
                "RAIL_LINE_CODE", mtr ? line.get("lineCode") : "", "RAIL_LINE_COLOR", line.get("color"),
                "HAS_ETA", "Y", "FR_NM", Data.text(fr, "name", lang), "TO_NM", Data.text(to, "name", lang),
                "FR_X", fr.get("lon"), "FR_Y", fr.get("lat"), "TO_X", to.get("lon"), "TO_Y", to.get("lat"),
                "DEPART_TIME", dep.get(0).toLocalTime().toString(), "ARRIVE_TIME", arrive.toLocalTime().toString(),
                "HYPERLINK", RoutePage.link(q, line, lang), "dlz", new ArrayList<>(), "STOPS", stops, "SPEECH_SCRIPT", lang.equals("EN")
                        ? "Take " + line.get("company") + " " + line.get("route") + " from " + Data.text(fr, "name", lang) + " to " + Data.text(to, "name", lang) + "."
                        : "乘搭" + line.get("company") + line.get("route") + "，由" + Data.text(fr, "name", lang) + "至" + Data.text(to, "name", lang) + "。"));
        return arrive;
    }

    private static Map<String, Object> journey(List<Object> legs, long minutes, double walkFrom, double walkTo) {
        double price = 0;
        String modes = "";
        for (Object l : legs) {
            price += ((Number) Json.obj(l).get("PRICE")).doubleValue();
            modes += (modes.isEmpty() ? "" : "+") + Json.obj(l).get("COMPANY_CODE");
        }
        return Json.of("TOTAL_IMPED", (int) minutes, "PRICE", Math.round(price * 10) / 10.0, "IS_HIDE_PRICE", false,
                "LEG_COUNT", legs.size(), "MIX_MODE", modes,
                "HIDE_WALK_TO_O", walkFrom < 30 ? "Y" : "N", "HIDE_WALK_FROM_D", walkTo < 30 ? "Y" : "N",
                "HIDE_WALK_TO_LEG2", "N", "HIDE_WALK_TO_LEG3", "N", "ROUTES", legs);
    }
}
