// Stands in for EMAPI getCycling: the shortest ride over the cycle tracks and roads open to cycles
// in roads.json (no tunnels, no footbridges) from olat/olng to dlat/dlng, 250 m a minute.
// RouteSearchPanel.showCyclingRoute reads STEPS (POINT_INDEX, POINT_NO, DESC, DIST, TYPE ORIGIN /
// TRACK / ROAD / DESTINATION, WARNING text and WARNING_ICON: dismount at subways and lifts,
// steepUp/steepDown on steep roads by the way travelled, slow off the cycle tracks, deviation at a
// sharp turn) and LINE [lon, lat]; TOTAL_DIST (m) and TOTAL_TIME (min) sum the ride.
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Roads;

public class GetCycling implements Api {
    public String name() { return "getCycling"; }

    public Object answer(Request q) throws Refusal {
        double olat = q.num("olat"), olon = q.has("olng") ? q.num("olng") : q.num("olon");
        double dlat = q.num("dlat"), dlon = q.has("dlng") ? q.num("dlng") : q.num("dlon");
        String lang = q.lang();
        List<Roads.Step> path = Roads.path(q.data, 'C', olat, olon, dlat, dlon, q.now());
        if (path == null) throw Refusal.noResult();
        List<Object> steps = new ArrayList<>();
        double first = path.isEmpty() ? Data.meters(olat, olon, dlat, dlon) : Data.meters(olat, olon, path.get(0).lat(), path.get(0).lon());
        steps.add(step(0, Roads.word(4, lang), first, "ORIGIN", new ArrayList<>(), lang));
        for (int k = 0; k < path.size(); k++) {
            Roads.Step s = path.get(k);
            List<Object> icons = new ArrayList<>();
            String walkType = Data.s(s.edge, "walkType");
            if (walkType.equals("SUBWAY") || walkType.equals("LIFT")) icons.add("dismount");
            Map<String, Object> warn = s.edge.get("warn") instanceof Map ? Json.obj(s.edge.get("warn")) : Map.of();
            if ("Y".equals(warn.get("slopes"))) icons.add(Data.s(s.edge, "a").equals(Data.s(s.from, "id")) ? "steepUp" : "steepDown");
            if (!Boolean.TRUE.equals(s.edge.get("track"))) icons.add("slow");
            if (k > 0 && Math.abs(angle(path.get(k - 1), s)) > 100) icons.add("deviation");
            steps.add(step(k + 1, Roads.say(k == 0 ? null : path.get(k - 1), s, lang), s.meters,
                    Boolean.TRUE.equals(s.edge.get("track")) ? "TRACK" : "ROAD", icons, lang));
        }
        steps.add(step(path.size() + 1, Roads.word(6, lang), 0, "DESTINATION", new ArrayList<>(), lang));
        double meters = Roads.length(path, olat, olon, dlat, dlon);
        return Json.of("STEPS", steps, "LINE", Roads.line(path, olat, olon, dlat, dlon),
                "TOTAL_DIST", Math.round(meters), "TOTAL_TIME", Math.round(Math.ceil(meters / Roads.CYCLE_M_PER_MIN)));
    }

    private static double angle(Roads.Step a, Roads.Step b) {
        double d = Roads.heading(b) - Roads.heading(a);
        return d > 180 ? d - 360 : d < -180 ? d + 360 : d;
    }

    private static Map<String, Object> step(int k, String desc, double meters, String type, List<Object> icons, String lang) {
        String warning = "";
        for (Object i : icons) warning += (warning.isEmpty() ? "" : " ") + say(String.valueOf(i), lang);
        return Json.of("POINT_INDEX", String.valueOf(k), "POINT_NO", k, "DESC", desc,
                "DIST", GetDriving.dist(meters), "TYPE", type, "WARNING", warning, "WARNING_ICON", icons);
    }

    private static String say(String icon, String lang) {
        boolean en = lang.equals("EN");
        switch (icon) {
            case "dismount": return en ? "Dismount and push." : lang.equals("TC") ? "請下車推行。" : "请下车推行。";
            case "steepUp": return en ? "Steep climb." : "陡斜上坡。";
            case "steepDown": return en ? "Steep descent." : "陡斜下坡。";
            case "slow": return en ? "Ride on the road with care." : lang.equals("TC") ? "在馬路上小心駕駛。" : "在马路上小心驾驶。";
            default: return en ? "Sharp turn." : lang.equals("TC") ? "急彎。" : "急弯。";
        }
    }
}
