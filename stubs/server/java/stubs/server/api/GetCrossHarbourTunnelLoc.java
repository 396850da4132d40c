// Stands in for EMAPI getCrossHarbourTunnelLoc: the toll tunnels of tunnels.json as two groups of
// map points, [{LOCS: one point per tunnel (the overview, DIR "")}, {LOCS: the tunnel's portals
// (DIR "HK" for the Hong Kong-bound entrance of a harbour crossing, "KL" Kowloon-bound, "" for
// the others)}], each point with its tunnel's ID (so the tunnel layer, which leaves out WHT, CHT
// and EHT, leaves out their portals too, and a tap asks getCrossHarbourTunnelDetail for that
// tunnel) and names in all three languages. "type" HARBOUR keeps the harbour crossings only,
// TUNNEL the other tunnels; none gives all. RouteSearchHandler 3 and 5 read ID, NAME_EN, NAME_TC,
// NAME_SC, LAT, LNG and DIR of each LOCS entry.
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCrossHarbourTunnelLoc implements Api {
    public String name() { return "getCrossHarbourTunnelLoc"; }

    public Object answer(Request q) throws Refusal {
        String type = q.opt("type", "").toUpperCase();
        if (!type.isEmpty() && !type.equals("HARBOUR") && !type.equals("TUNNEL")) throw new Refusal("Invalid parameter: type");
        List<Object> overview = new ArrayList<>(), portals = new ArrayList<>();
        for (Object o : Json.arr(q.data.map("tunnels").get("tunnels"))) {
            Map<String, Object> t = Json.obj(o);
            boolean harbour = Boolean.TRUE.equals(t.get("harbour"));
            if (type.equals("HARBOUR") && !harbour || type.equals("TUNNEL") && harbour) continue;
            overview.add(loc(Data.s(t, "id"), t, Data.d(t, "lat"), Data.d(t, "lon"), ""));
            for (Object po : Json.arr(t.get("portals"))) {
                Map<String, Object> p = Json.obj(po);
                portals.add(loc(Data.s(t, "id"), t, Data.d(p, "lat"), Data.d(p, "lon"), Data.s(p, "dir")));
            }
        }
        if (overview.isEmpty()) throw Refusal.noResult();
        return List.of(Json.of("LOCS", overview), Json.of("LOCS", portals));
    }

    private static Map<String, Object> loc(String id, Map<String, Object> t, double lat, double lon, String dir) {
        return Json.of("ID", id, "NAME_EN", Data.text(t, "name", "EN"), "NAME_TC", Data.text(t, "name", "TC"),
                "NAME_SC", Data.text(t, "name", "SC"), "LAT", lat, "LNG", lon, "DIR", dir);
    }
}
