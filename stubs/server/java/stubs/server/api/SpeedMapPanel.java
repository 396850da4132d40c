// Stands in for EMAPI speedmappanel: the speed map panels of jti.json, each with the picture of its
// stretch of road (imgLink, drawn by Images under img/speedmap/<id>_<minute>.png, so it changes as
// the traffic does). SnapshotResponseHandler kind 0 reads loc, name, imgLink, lat and lon; the
// stretch's drive time now is in "minutes".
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

public class SpeedMapPanel implements Api {
    public String name() { return "speedmappanel"; }

    public Object answer(Request q) throws Refusal {
        List<Object> out = new ArrayList<>();
        for (Object o : Json.arr(q.data.map("jti").get("panels"))) {
            Map<String, Object> p = Json.obj(o);
            List<Object> a = Json.arr(p.get("from")), b = Json.arr(p.get("to"));
            List<Roads.Step> path = Roads.path(q.data, 'D', ((Number) a.get(0)).doubleValue(), ((Number) a.get(1)).doubleValue(),
                    ((Number) b.get(0)).doubleValue(), ((Number) b.get(1)).doubleValue(), q.now());
            double min = 0;
            if (path != null) for (Roads.Step s : path) min += Roads.driveMinutes(s, q.now());
            out.add(Json.of("loc", p.get("id"), "name", Data.text(p, "name", q.lang()),
                    "imgLink", q.base + "img/speedmap/" + p.get("id") + "_" + String.format("%02d%02d", q.now().getHour(), q.now().getMinute()) + ".png",
                    "lat", p.get("lat"), "lon", p.get("lon"), "minutes", Math.round(min)));
        }
        return out;
    }
}
