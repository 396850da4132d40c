// Stands in for the legacy PHP page getRouteSearchResult.php (the elderly route search,
// RouteSearchView.searchRoute): journeys from olat/olon to dlat/dlon over the data's lines, walking
// up to oradius / dradius metres (default 400) to and from the stops and 250 m at a change. The
// answer is three sections joined by "|**|" (direct, one change, two changes: none here), each a
// list of records ending in "|*|"; a record is the fields Common.splitRouteSearchResult_* reads,
// joined by "||": MIX_MODE (1 rail only, 2 road only, 3 mixed), WITH_UPDATE_NEWS, TOTAL_IMPED
// (minutes, walks included), NO_OF_STOPS, PRICE, SORT_DEFAULT, SORT_TIME, SORT_PRICE (ranks), the
// CCTV flag, then per leg the 25 fields of RouteSearchResultItem (route id and direction, the stop
// numbers, legacy route type 1 bus .. 7 LRT, company, route number, stop names and positions, clock
// and fare marks, ...).
package stubs.server.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetRouteSearchResultPhp implements Api {
    private static final double WALK_M_PER_MIN = 80;

    public String name() { return "/getRouteSearchResult.php"; }

    /** One journey: its legs (each {route, board index, alight index}), minutes, stops and fare. */
    private static final class Journey {
        final List<Object[]> legs = new ArrayList<>();
        double minutes, price;
        int stops;
        int rankDefault, rankTime, rankPrice;
    }

    public Object answer(Request q) throws Refusal {
        double olat = q.num("olat"), olon = q.num("olon"), dlat = q.num("dlat"), dlon = q.num("dlon");
        double oradius = q.optNum("oradius", 400), dradius = q.optNum("dradius", 400);
        String lang = q.lang();
        List<Map<String, Object>> routes = q.data.routes();
        List<Journey> direct = new ArrayList<>(), change = new ArrayList<>();
        for (Map<String, Object> a : routes) {
            List<Object> sa = Json.arr(a.get("stops"));
            for (int i = 0; i < sa.size(); i++) {
                Map<String, Object> board = stop(q, sa.get(i));
                double w0 = dist(board, olat, olon);
                if (w0 > oradius) continue;
                for (int j = i + 1; j < sa.size(); j++) {
                    Map<String, Object> alight = stop(q, sa.get(j));
                    double w1 = dist(alight, dlat, dlon);
                    if (w1 <= dradius) {
                        direct.add(journey(w0 + w1, new Object[] {a, i, j}));
                        continue;
                    }
                    for (Map<String, Object> b : routes) {
                        if (b.get("id").equals(a.get("id"))) continue;
                        List<Object> sb = Json.arr(b.get("stops"));
                        for (int k = 0; k < sb.size(); k++) {
                            Map<String, Object> at = stop(q, sb.get(k));
                            double wc = Data.meters(Data.d(alight, "lat"), Data.d(alight, "lon"), Data.d(at, "lat"), Data.d(at, "lon"));
                            if (wc > 250) continue;
                            for (int m = k + 1; m < sb.size(); m++) {
                                double w2 = dist(stop(q, sb.get(m)), dlat, dlon);
                                if (w2 <= dradius) change.add(journey(w0 + wc + w2, new Object[] {a, i, j}, new Object[] {b, k, m}));
                            }
                        }
                    }
                }
            }
        }
        List<Journey> all = new ArrayList<>(direct);
        all.addAll(change);
        rank(all, Comparator.comparingInt((Journey x) -> x.legs.size()).thenComparingDouble(x -> x.minutes), 0);
        rank(all, Comparator.comparingDouble((Journey x) -> x.minutes), 1);
        rank(all, Comparator.comparingDouble((Journey x) -> x.price), 2);
        return section(q, direct, lang) + "|**|" + section(q, change, lang) + "|**|";
    }

    private static Map<String, Object> stop(Request q, Object id) { return q.data.byId("stops", String.valueOf(id)); }

    private static double dist(Map<String, Object> s, double lat, double lon) {
        return Data.meters(Data.d(s, "lat"), Data.d(s, "lon"), lat, lon);
    }

    private static Journey journey(double walked, Object[]... legs) {
        Journey j = new Journey();
        j.minutes = walked / WALK_M_PER_MIN;
        for (Object[] leg : legs) {
            Map<String, Object> r = Json.obj(leg[0]);
            List<Object> mins = Json.arr(r.get("minutes"));
            int from = (Integer) leg[1], to = (Integer) leg[2];
            j.minutes += ((Number) mins.get(to)).doubleValue() - ((Number) mins.get(from)).doubleValue();
            j.stops += to - from;
            j.price += Data.d(r, "fare");
            j.legs.add(leg);
        }
        return j;
    }

    private static void rank(List<Journey> all, Comparator<Journey> order, int which) {
        List<Journey> sorted = new ArrayList<>(all);
        sorted.sort(order);
        for (int k = 0; k < sorted.size(); k++) {
            if (which == 0) sorted.get(k).rankDefault = k;
            else if (which == 1) sorted.get(k).rankTime = k;
            else sorted.get(k).rankPrice = k;
        }
    }

    private static String section(Request q, List<Journey> journeys, String lang) {
        StringBuilder out = new StringBuilder();
        for (Journey j : journeys) {
            boolean rail = true, road = true;
            for (Object[] leg : j.legs) {
                String t = Data.s(Json.obj(leg[0]), "type");
                boolean isRail = t.equals("MTR") || t.equals("LRT");
                rail &= isRail;
                road &= !isRail;
            }
            List<String> f = new ArrayList<>(List.of(rail ? "1" : road ? "2" : "3", "N", String.valueOf(Math.round(j.minutes)),
                    String.valueOf(j.stops), String.valueOf(Math.round(j.price * 10) / 10.0), String.valueOf(j.rankDefault),
                    String.valueOf(j.rankTime), String.valueOf(j.rankPrice), "N"));
            for (Object[] leg : j.legs) {
                Map<String, Object> r = Json.obj(leg[0]);
                List<Object> stops = Json.arr(r.get("stops"));
                int from = (Integer) leg[1], to = (Integer) leg[2];
                Map<String, Object> a = stop(q, stops.get(from)), b = stop(q, stops.get(to));
                f.addAll(List.of(Data.s(r, "id"), Data.s(r, "seq"), String.valueOf(from + 1), String.valueOf(to + 1),
                        legacyType(Data.s(r, "type")), Data.s(r, "type"), "", Data.s(r, "company"), Data.s(r, "company"), "",
                        Data.s(r, "route"), Data.text(a, "name", lang), Data.text(b, "name", lang),
                        Data.s(a, "lon"), Data.s(a, "lat"), Data.s(b, "lon"), Data.s(b, "lat"), "N", "N", "", "", "", "",
                        "N", "2"));
            }
            out.append(String.join("||", f)).append("|*|");
        }
        return out.toString();
    }

    /** The legacy pages' route type: 1 bus, 2 minibus, 3 MTR, 4 ferry, 5 tram, 6 peak tram, 7 light rail. */
    private static String legacyType(String type) {
        switch (type) {
            case "GMB": return "2";
            case "MTR": return "3";
            case "FERRY": return "4";
            case "TRAM": return "5";
            case "PTRAM": return "6";
            case "LRT": return "7";
            default: return "1";
        }
    }
}
