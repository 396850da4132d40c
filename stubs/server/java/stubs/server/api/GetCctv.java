// Stands in for EMAPI getcctv: the traffic cameras of cctv.json with their image URL (CctvImages)
// and bearing. cluster N: the list [{id, name, lat, lon, url, bearing}]; cluster Y: {full: that list,
// clustered: {clustered_list [{id, lat, lon, name, num}] (cameras within 1 km of each other, at
// their centre), non_clustered_list [the cameras alone]}} (SnapshotResponseHandler, else branch).
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCctv implements Api {
    public String name() { return "getcctv"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        List<Object> full = new ArrayList<>();
        for (Map<String, Object> c : q.data.list("cctv")) full.add(camera(q, c, lang));
        if (!"Y".equals(q.opt("cluster", "N"))) return full;
        List<List<Map<String, Object>>> groups = new ArrayList<>();
        for (Map<String, Object> c : q.data.list("cctv")) {
            List<Map<String, Object>> home = null;
            for (List<Map<String, Object>> g : groups) {
                double[] m = centre(g);
                if (Data.meters(m[0], m[1], Data.d(c, "lat"), Data.d(c, "lon")) <= 1000) home = g;
            }
            if (home == null) groups.add(home = new ArrayList<>());
            home.add(c);
        }
        List<Object> clustered = new ArrayList<>(), single = new ArrayList<>();
        for (List<Map<String, Object>> g : groups) {
            if (g.size() == 1) {
                single.add(camera(q, g.get(0), lang));
                continue;
            }
            double[] m = centre(g);
            clustered.add(Json.of("id", "C" + g.get(0).get("id"), "lat", m[0], "lon", m[1],
                    "name", Data.text(g.get(0), "name", lang), "num", g.size()));
        }
        return Json.of("full", full, "clustered", Json.of("clustered_list", clustered, "non_clustered_list", single));
    }

    static Map<String, Object> camera(Request q, Map<String, Object> c, String lang) {
        return Json.of("id", c.get("id"), "name", Data.text(c, "name", lang), "lat", c.get("lat"), "lon", c.get("lon"),
                "url", url(q, c), "bearing", c.containsKey("bearing") ? c.get("bearing") : 0, "region", c.get("region"));
    }

    static String url(Request q, Map<String, Object> c) { return q.base + "cctv/encoder/" + c.get("id") + ".JPG?token=#TOKEN#"; }

    private static double[] centre(List<Map<String, Object>> g) {
        double lat = 0, lon = 0;
        for (Map<String, Object> c : g) {
            lat += Data.d(c, "lat");
            lon += Data.d(c, "lon");
        }
        return new double[] {lat / g.size(), lon / g.size()};
    }
}
