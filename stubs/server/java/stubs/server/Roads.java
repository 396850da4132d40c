// Stands in for the real servers' road network: the small graph of stubs/server/data/roads.json
// (junctions with lat/lon, roads between them with the modes that may use them: D drive, W walk,
// C cycle; speed, route number, toll, tunnel, walking warnings, CCTV) and the shortest path over
// it, shared by the driving, walking and cycling searches.
package stubs.server;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Roads {
    public static final double WALK_M_PER_MIN = 80, CYCLE_M_PER_MIN = 250;

    /** One road of a path, in the direction travelled. */
    public static final class Step {
        public final Map<String, Object> edge, from, to;
        public final double meters;

        Step(Map<String, Object> edge, Map<String, Object> from, Map<String, Object> to) {
            this.edge = edge;
            this.from = from;
            this.to = to;
            this.meters = Data.meters(Data.d(from, "lat"), Data.d(from, "lon"), Data.d(to, "lat"), Data.d(to, "lon"));
        }

        public double lat() { return Data.d(from, "lat"); }

        public double lon() { return Data.d(from, "lon"); }
    }

    private Roads() {}

    /**
     * The shortest path for mode ('D', 'W' or 'C') from the junction nearest the start to the one
     * nearest the end: by time when driving at now, by length otherwise. Empty when both are the
     * same junction, null when no road of the mode joins them.
     */
    public static List<Step> path(Data data, char mode, double lat1, double lon1, double lat2, double lon2, ZonedDateTime now) {
        Map<String, Object> g = data.map("roads");
        Map<String, Map<String, Object>> nodes = new HashMap<>();
        for (Object o : Json.arr(g.get("nodes"))) nodes.put(Data.s(Json.obj(o), "id"), Json.obj(o));
        List<Map<String, Object>> edges = new ArrayList<>();
        Set<String> usable = new HashSet<>();
        for (Object o : Json.arr(g.get("edges"))) {
            Map<String, Object> e = Json.obj(o);
            if (Data.s(e, "modes").indexOf(mode) < 0) continue;
            edges.add(e);
            usable.add(Data.s(e, "a"));
            usable.add(Data.s(e, "b"));
        }
        String start = nearest(nodes, usable, lat1, lon1), end = nearest(nodes, usable, lat2, lon2);
        if (start == null || end == null) return null;
        Map<String, Double> cost = new HashMap<>();
        Map<String, Object[]> prev = new HashMap<>();
        Set<String> done = new HashSet<>();
        cost.put(start, 0.0);
        while (true) {
            String u = null;
            for (Map.Entry<String, Double> c : cost.entrySet()) {
                if (!done.contains(c.getKey()) && (u == null || c.getValue() < cost.get(u))) u = c.getKey();
            }
            if (u == null) return null;
            if (u.equals(end)) break;
            done.add(u);
            for (Map<String, Object> e : edges) {
                String v = Data.s(e, "a").equals(u) ? Data.s(e, "b") : Data.s(e, "b").equals(u) ? Data.s(e, "a") : null;
                if (v == null || done.contains(v)) continue;
                Step s = new Step(e, nodes.get(u), nodes.get(v));
                double c = cost.get(u) + (mode == 'D' ? driveMinutes(s, now) : s.meters);
                if (!cost.containsKey(v) || c < cost.get(v)) {
                    cost.put(v, c);
                    prev.put(v, new Object[] {u, s});
                }
            }
        }
        List<Step> out = new ArrayList<>();
        for (String v = end; !v.equals(start); v = (String) prev.get(v)[0]) out.add((Step) prev.get(v)[1]);
        Collections.reverse(out);
        return out;
    }

    private static String nearest(Map<String, Map<String, Object>> nodes, Set<String> usable, double lat, double lon) {
        String best = null;
        double bestM = Double.MAX_VALUE;
        for (String id : usable) {
            Map<String, Object> n = nodes.get(id);
            double m = Data.meters(lat, lon, Data.d(n, "lat"), Data.d(n, "lon"));
            if (m < bestM) {
                best = id;
                bestM = m;
            }
        }
        return best;
    }

    /** Whether now is a weekday rush hour (07:30-09:30, 17:30-19:30). */
    public static boolean rush(ZonedDateTime now) {
        if (now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY) return false;
        LocalTime t = now.toLocalTime();
        return t.isAfter(LocalTime.of(7, 30)) && t.isBefore(LocalTime.of(9, 30))
                || t.isAfter(LocalTime.of(17, 30)) && t.isBefore(LocalTime.of(19, 30));
    }

    /** Minutes to drive the road now: its speed, slowed in rush hour (tunnels most). */
    public static double driveMinutes(Step s, ZonedDateTime now) {
        double kmh = s.edge.containsKey("kmh") ? Data.d(s.edge, "kmh") : 30;
        if (rush(now)) kmh *= s.edge.containsKey("tunnel") ? 0.35 : 0.6;
        return s.meters / (kmh * 1000 / 60);
    }

    /** 0 straight on, 1 turn left, 2 turn right: from the heading of a to that of b. */
    public static int turn(Step a, Step b) {
        double d = heading(b) - heading(a);
        while (d > 180) d -= 360;
        while (d < -180) d += 360;
        return Math.abs(d) < 30 ? 0 : d < 0 ? 1 : 2;
    }

    /** Degrees clockwise from north. */
    public static double heading(Step s) {
        double dy = Data.d(s.to, "lat") - Data.d(s.from, "lat");
        double dx = (Data.d(s.to, "lon") - Data.d(s.from, "lon")) * Math.cos(Math.toRadians(Data.d(s.from, "lat")));
        return (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
    }

    private static final Map<String, String[]> WORDS = Map.of(
            "EN", new String[] {"Head along %s", "Turn left onto %s", "Turn right onto %s", "Continue on %s",
                    "Origin", "Destination", "Arrive at the destination"},
            "TC", new String[] {"沿%s前行", "左轉入%s", "右轉入%s", "繼續沿%s前行", "起點", "目的地", "到達目的地"},
            "SC", new String[] {"沿%s前行", "左转入%s", "右转入%s", "继续沿%s前行", "起点", "目的地", "到达目的地"});

    /** The instruction for road s after prev (null for the first road), in lang. */
    public static String say(Step prev, Step s, String lang) {
        String[] w = WORDS.get(lang);
        String road = Data.text(s.edge, "name", lang);
        if (prev == null) return String.format(w[0], road);
        int t = turn(prev, s);
        return String.format(t == 1 ? w[1] : t == 2 ? w[2] : w[3], road);
    }

    /** "Origin", "Destination" or "Arrive at the destination" in lang (k 4, 5, 6). */
    public static String word(int k, String lang) { return WORDS.get(lang)[k]; }

    /** The path's points as [lon, lat]: start, every junction, end. */
    public static List<Object> line(List<Step> path, double lat1, double lon1, double lat2, double lon2) {
        List<Object> pts = new ArrayList<>();
        pts.add(List.of(lon1, lat1));
        for (Step s : path) pts.add(List.of(s.lon(), s.lat()));
        if (!path.isEmpty()) {
            Step last = path.get(path.size() - 1);
            pts.add(List.of(Data.d(last.to, "lon"), Data.d(last.to, "lat")));
        }
        pts.add(List.of(lon2, lat2));
        return pts;
    }

    /** Metres from the start to the first junction, along the path, and from the last to the end. */
    public static double length(List<Step> path, double lat1, double lon1, double lat2, double lon2) {
        if (path.isEmpty()) return Data.meters(lat1, lon1, lat2, lon2);
        double m = Data.meters(lat1, lon1, path.get(0).lat(), path.get(0).lon());
        for (Step s : path) m += s.meters;
        Step last = path.get(path.size() - 1);
        return m + Data.meters(Data.d(last.to, "lat"), Data.d(last.to, "lon"), lat2, lon2);
    }
}
