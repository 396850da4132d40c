// Stands in for EMAPI getPtStopExtraRemark: the remarks of stop stopId on route routeId (without
// stopId, as the itinerary's legs ask, those of each stop of route routeId, direction routeSeq)
// (remarks.json, in force at the clock) and the started public transport incidents within 60 m of
// the stop (incidents.json, linking to the news item), in the shape of getPtRouteExtraRemark
// (RouteDetailsParser, ResponseCallback type 0, MultiCallback 0 read it); none gives [].
package stubs.server.api;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Remarks;
import stubs.server.Request;

public class GetPtStopExtraRemark implements Api {
    public String name() { return "getPtStopExtraRemark"; }

    public Object answer(Request q) throws Refusal {
        if (!q.has("stopId")) return ofRoute(q, q.str("routeId"), q.opt("routeSeq", ""));
        String stop = q.str("stopId"), route = q.opt("routeId", ""), seq = q.opt("routeSeq", "");
        List<Object> remarks = Remarks.of(q.data, route, seq, stop, q.now());
        remarks.addAll(incidents(q, stop));
        return GetPtRouteExtraRemark.wrap(route, seq, stop, remarks);
    }

    /** The itinerary's leg sends its route alone: the remarks of each stop of that route's direction. */
    static List<Object> ofRoute(Request q, String route, String seq) {
        List<Object> out = new java.util.ArrayList<>();
        Map<String, Object> line = q.data.route(route, seq.isEmpty() ? "1" : seq);
        if (line == null) return out;
        for (Object stop : Json.arr(line.get("stops")))
            out.addAll(GetPtRouteExtraRemark.wrap(route, seq, String.valueOf(stop), Remarks.of(q.data, route, seq, String.valueOf(stop), q.now())));
        return out;
    }

    static List<Object> incidents(Request q, String stopId) {
        List<Object> out = new java.util.ArrayList<>();
        Map<String, Object> stop = q.data.byId("stops", stopId);
        if (stop == null) return out;
        LocalDateTime now = q.now().toLocalDateTime();
        for (Map<String, Object> in : q.data.near("incidents", Data.d(stop, "lat"), Data.d(stop, "lon"), 60)) {
            if (!"BUS".equals(in.get("type")) && !"MTR".equals(in.get("type"))) continue;
            if (LocalDateTime.parse(Data.s(in, "start")).isAfter(now)) continue;
            out.add(Remarks.shape(Json.of("text", in.get("content"),
                    "link", "https://deeplink.transit-app.example/index.php?action=openOblaLioDetail&type=i&id=" + in.get("id"))));
        }
        return out;
    }
}
