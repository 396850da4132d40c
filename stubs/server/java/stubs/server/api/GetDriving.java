// Stands in for EMAPI getDriving: the quickest drive over the roads of roads.json from olat/olng to
// dlat/dlng, through vlat/vlng when given, timed by each road's speed at the clock (rush hours are
// slower, tunnels most). RouteSearchPanel.showDriveResult reads STEPS (SIGN O origin, R road, I via
// point, D destination; NAME, NUM, DIST, TIME = the turn 0 straight/1 left/2 right of an R step, DESC,
// TB toll, TOLLS, SS the CCTV on the road, CHT_ID/CHT_NAME/CHT_TOLLS/TUNNEL_ETA of a tunnel, and the
// other warning fields; PNR on the first road step, the park and ride's {id, name, shape, pnrHmtl,
// pnrHtmlReplace} as text, for MultiActionClickListener's pnr chip), LINE [lon, lat], TOLLS {ID, TYPE,
// TOLL_ID, NAME, ETA, HTML}, PNR [{ID, NAME}] and
// RESTRICTIONS. TOTAL_DIST (m) and TOTAL_TIME (min) sum the route. A trip across the harbour goes
// through the crossing "tunnel" names (wht, cht or eht: TunnelDialog's choice, else the quickest),
// and its answer gives the trip by each of the three crossings, "wht", "cht" and "eht" {dist, toll,
// eta} (TunnelDialog.populateTunnelDialog).
package stubs.server.api;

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

public class GetDriving implements Api {
    static final List<String> CROSSINGS = List.of("WHT", "CHT", "EHT");
    /** The parameters of the last search asked (the tests' view of the request). */
    public static volatile Map<String, Object> asked = Map.of();

    public String name() { return "getDriving"; }

    public Object answer(Request q) throws Refusal {
        asked = q.param;
        String tunnel = q.opt("tunnel", "").toUpperCase();
        double olat = q.num("olat"), olon = q.has("olng") ? q.num("olng") : q.num("olon");
        double dlat = q.num("dlat"), dlon = q.has("dlng") ? q.num("dlng") : q.num("dlon");
        boolean via = q.has("vlat");
        String lang = q.lang();
        ZonedDateTime now = GetRouteSearchResult4.departure(q); // the route page's departure day, time and offset
        List<double[]> ends = new ArrayList<>();
        ends.add(new double[] {olat, olon});
        if (via) ends.add(new double[] {q.num("vlat"), q.has("vlng") ? q.num("vlng") : q.num("vlon")});
        ends.add(new double[] {dlat, dlon});
        List<Object> steps = new ArrayList<>(), line = new ArrayList<>(), tolls = new ArrayList<>();
        steps.add(end('O', Roads.word(4, lang)));
        double meters = 0, minutes = 0;
        for (int p = 0; p + 1 < ends.size(); p++) {
            double[] a = ends.get(p), b = ends.get(p + 1);
            List<Roads.Step> path = route(q, tunnel, a, b, now);
            if (path == null) throw Refusal.noResult();
            List<Object> part = Roads.line(path, a[0], a[1], b[0], b[1]);
            line.addAll(p == 0 ? part : part.subList(1, part.size()));
            meters += Roads.length(path, a[0], a[1], b[0], b[1]);
            // to and from the road network at town speed
            double edges = 0;
            for (Roads.Step s : path) edges += s.meters;
            minutes += (Roads.length(path, a[0], a[1], b[0], b[1]) - edges) / 250;
            for (int k = 0; k < path.size(); k++) {
                Roads.Step s = path.get(k);
                double min = Roads.driveMinutes(s, now);
                minutes += min;
                int turn = k == 0 ? 0 : Roads.turn(path.get(k - 1), s);
                Map<String, Object> last = steps.isEmpty() ? null : Json.obj(steps.get(steps.size() - 1));
                if (k > 0 && turn == 0 && last != null && Data.text(path.get(k - 1).edge, "name", "EN").equals(Data.text(s.edge, "name", "EN"))) {
                    double m = Double.parseDouble(String.valueOf(last.get("METERS"))) + s.meters;
                    last.put("METERS", m);
                    last.put("DIST", dist(m));
                    continue;
                }
                steps.add(road(s, k == 0 ? null : path.get(k - 1), turn, min, lang));
                if (s.edge.containsKey("tunnel")) {
                    tolls.add(Json.of("ID", s.edge.get("tunnel"), "TYPE", "crossHarbourTunnelToll",
                            "TOLL_ID", s.edge.get("tunnel"), "NAME", Data.text(s.edge, "name", lang),
                            "ETA", String.valueOf(Math.round(Math.ceil(min))), "HTML", ""));
                }
            }
            if (p + 1 < ends.size() - 1) steps.add(end('I', lang.equals("EN") ? "Via point" : "途經點"));
        }
        steps.add(end('D', Roads.word(5, lang)));
        for (Object s : steps) Json.obj(s).remove("METERS");
        List<Object> pnr = new ArrayList<>();
        Map<String, Object> park = parkAndRide(q, olat, olon, dlat, dlon, lang);
        if (park != null && steps.size() > 2) {
            pnr.add(Json.of("ID", park.get("id"), "NAME", park.get("name")));
            Json.obj(steps.get(1)).put("PNR", Json.write(Json.of("id", park.get("id"), "name", park.get("name"), "shape", park.get("shape"),
                    "pnrHmtl", park.get("pnrHmtl"), "pnrHtmlReplace", Json.of())));
        }
        Map<String, Object> out = Json.of("STEPS", steps, "LINE", line, "TOLLS", tolls, "PNR", pnr,
                "RESTRICTIONS", new ArrayList<>(), "TOTAL_DIST", Math.round(meters), "TOTAL_TIME", Math.round(Math.ceil(minutes)));
        boolean across = false;
        for (int p = 0; p + 1 < ends.size(); p++) across |= crossing(Roads.path(q.data, 'D', ends.get(p)[0], ends.get(p)[1], ends.get(p + 1)[0], ends.get(p + 1)[1], now)) != null;
        if (!across) return out;
        for (String id : CROSSINGS) {
            double m = 0, min = 0, toll = 0;
            for (int p = 0; p + 1 < ends.size(); p++) {
                double[] a = ends.get(p), b = ends.get(p + 1);
                List<Roads.Step> path = route(q, id, a, b, now);
                if (path == null) throw Refusal.noResult();
                double edges = 0;
                for (Roads.Step s : path) {
                    edges += s.meters;
                    min += Roads.driveMinutes(s, now);
                    if (s.edge.containsKey("toll")) toll += Data.d(s.edge, "toll");
                }
                m += Roads.length(path, a[0], a[1], b[0], b[1]);
                min += (Roads.length(path, a[0], a[1], b[0], b[1]) - edges) / 250;
            }
            out.put(id.toLowerCase(), Json.of("dist", dist(m), "toll", String.valueOf(Math.round(toll)), "eta", String.valueOf(Math.round(Math.ceil(min)))));
        }
        return out;
    }

    /** The harbour crossing a path goes through, or null (also for no path). */
    static String crossing(List<Roads.Step> path) {
        if (path != null) for (Roads.Step s : path) if (CROSSINGS.contains(Data.s(s.edge, "tunnel"))) return Data.s(s.edge, "tunnel");
        return null;
    }

    /**
     * The quickest drive from a to b; when it crosses the harbour and tunnel names another crossing,
     * the quickest through that one: to one of its portals, through it, on from the other.
     */
    static List<Roads.Step> route(Request q, String tunnel, double[] a, double[] b, ZonedDateTime now) {
        List<Roads.Step> quickest = Roads.path(q.data, 'D', a[0], a[1], b[0], b[1], now);
        String by = crossing(quickest);
        if (by == null || by.equals(tunnel) || !CROSSINGS.contains(tunnel)) return quickest;
        Map<String, Object> g = q.data.map("roads"), edge = null;
        Map<String, Map<String, Object>> nodes = new java.util.HashMap<>();
        for (Object o : Json.arr(g.get("nodes"))) nodes.put(Data.s(Json.obj(o), "id"), Json.obj(o));
        for (Object o : Json.arr(g.get("edges"))) if (tunnel.equals(Data.s(Json.obj(o), "tunnel"))) edge = Json.obj(o);
        if (edge == null) return quickest;
        List<Roads.Step> best = null;
        double bestMin = Double.MAX_VALUE;
        for (String[] portals : List.of(new String[] {"a", "b"}, new String[] {"b", "a"})) {
            Map<String, Object> in = nodes.get(Data.s(edge, portals[0])), out = nodes.get(Data.s(edge, portals[1]));
            double[][] stops = {a, {Data.d(in, "lat"), Data.d(in, "lon")}, {Data.d(out, "lat"), Data.d(out, "lon")}, b};
            List<Roads.Step> path = new ArrayList<>();
            for (int k = 0; k < 3 && path != null; k++) {
                List<Roads.Step> part = Roads.path(q.data, 'D', stops[k][0], stops[k][1], stops[k + 1][0], stops[k + 1][1], now);
                if (part == null) path = null; else path.addAll(part);
            }
            if (path == null) continue;
            double min = 0;
            for (Roads.Step s : path) min += Roads.driveMinutes(s, now);
            if (min < bestMin) {
                best = path;
                bestMin = min;
            }
        }
        return best == null ? quickest : best;
    }

    /**
     * Park and ride: the car park of carparks.json nearest the origin that lies within 500 m of an
     * MTR station, offered when the destination is more than 1 km from that car park (drive there,
     * ride on). Its name, its point as shape "[lat,lng]" and a small page of its fee and station.
     */
    static Map<String, Object> parkAndRide(Request q, double olat, double olon, double dlat, double dlon, String lang) {
        Map<String, Object> best = null, bestStation = null;
        for (Map<String, Object> c : q.data.list("carparks")) {
            Map<String, Object> station = null;
            for (Map<String, Object> st : q.data.list("stops")) {
                if (!"MTR".equals(st.get("type"))) continue;
                if (Data.meters(Data.d(c, "lat"), Data.d(c, "lon"), Data.d(st, "lat"), Data.d(st, "lon")) <= 500) station = st;
            }
            if (station == null) continue;
            if (best == null || Data.meters(olat, olon, Data.d(c, "lat"), Data.d(c, "lon")) < Data.meters(olat, olon, Data.d(best, "lat"), Data.d(best, "lon"))) {
                best = c;
                bestStation = station;
            }
        }
        if (best == null || Data.meters(dlat, dlon, Data.d(best, "lat"), Data.d(best, "lon")) <= 1000) return null;
        String html = "<table style='font-size:###TD_TEXT_SIZE###'><tr><td>" + Data.text(best, "fee", lang) + "</td></tr><tr><td>"
                + Data.text(bestStation, "name", lang) + "</td></tr></table>";
        return Json.of("id", best.get("id"), "name", Data.text(best, "name", lang),
                "shape", "[\"" + best.get("lat") + "\",\"" + best.get("lon") + "\"]", "pnrHmtl", html);
    }

    static String dist(double m) { return m < 1000 ? Math.round(m) + "m" : Math.round(m / 100) / 10.0 + "km"; }

    private static Map<String, Object> end(char sign, String name) {
        return fields(String.valueOf(sign), name, "", "", 0, 0, "", "");
    }

    private static Map<String, Object> road(Roads.Step s, Roads.Step prev, int turn, double min, String lang) {
        int toll = s.edge.containsKey("toll") ? Data.i(s.edge, "toll") : 0;
        Map<String, Object> m = fields("R", Roads.say(prev, s, lang), Data.s(s.edge, "num"), dist(s.meters), turn, toll,
                toll > 0 ? "Y" : "", Data.s(s.edge, "cctv"));
        m.put("METERS", s.meters);
        if (s.edge.containsKey("tunnel")) {
            m.put("CHT_ID", s.edge.get("tunnel"));
            m.put("CHT_NAME", Data.text(s.edge, "name", lang));
            m.put("CHT_TOLLS", "Y");
            m.put("TUNNEL_ETA", String.valueOf(Math.round(Math.ceil(min))));
        }
        return m;
    }

    private static Map<String, Object> fields(String sign, String name, String num, String dist, int time, int toll, String tolls, String cctv) {
        Map<String, Object> m = Json.of("SIGN", sign, "NAME", name, "NUM", num, "EXIT", "", "DIST", dist, "TIME", time,
                "DESC", "", "TB", toll, "TOLLS", tolls, "PED", "", "PERMIT", "", "VEHICLE_R", "", "VEHICLE_P", "",
                "TURN_R", "", "SS", cctv, "SMP", "", "JTL", "", "TL", "", "RID", "", "PNR", "");
        m.putAll(Json.of("CHT_NAME", "", "CHT_TOLLS", "", "CHT_ID", "", "TUNNEL_ETA", ""));
        return m;
    }
}
