// Stands in for EMAPI getPtRouteExtraRemark: the remarks of route routeId (direction routeSeq) in
// force at the clock (remarks.json), with those of the stops between stopSeqFrom/fromStopSeq and
// stopSeqTo/toStopSeq when given. RemarkLayoutLambda, KeyboardInput and UiHelper.addRouteRemarks
// read [{routeId, routeSeq, stopId, remarks: [{text_en, text_tc, text_sc, deeplink_en, ..}]}];
// no remark gives [].
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Remarks;
import stubs.server.Request;

public class GetPtRouteExtraRemark implements Api {
    public String name() { return "getPtRouteExtraRemark"; }

    public Object answer(Request q) throws Refusal {
        String route = q.str("routeId"), seq = q.opt("routeSeq", "");
        List<Object> remarks = Remarks.of(q.data, route, seq, null, q.now());
        String from = q.opt("stopSeqFrom", q.opt("fromStopSeq", "")), to = q.opt("stopSeqTo", q.opt("toStopSeq", ""));
        Map<String, Object> line = q.data.route(route, seq.isEmpty() ? "1" : seq);
        if (!from.isEmpty() && !to.isEmpty() && line != null) {
            List<Object> stops = Json.arr(line.get("stops"));
            try {
                for (int k = Integer.parseInt(from) - 1; k < Integer.parseInt(to) && k < stops.size(); k++) {
                    if (k >= 0) remarks.addAll(Remarks.of(q.data, route, seq, String.valueOf(stops.get(k)), q.now()));
                }
            } catch (NumberFormatException e) {
                throw new Refusal("Invalid parameter: stopSeqFrom");
            }
        }
        return wrap(route, seq, "", remarks);
    }

    static List<Object> wrap(String route, String seq, String stop, List<Object> remarks) {
        List<Object> out = new ArrayList<>();
        if (!remarks.isEmpty()) out.add(Json.of("routeId", route, "routeSeq", seq, "stopId", stop, "remarks", remarks));
        return out;
    }
}
