// Stands in for EMAPI getPtRouteStopExtraRemark (the nearby routes list): the remarks of route
// routeId and of its stop stopId (remarks.json, at the clock), and the incidents at the stop unless
// isHideStopNotice, in the shape of getPtRouteExtraRemark (EtaResultCallback mode 1); none gives [].
package stubs.server.api;

import java.util.List;
import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Remarks;
import stubs.server.Request;

public class GetPtRouteStopExtraRemark implements Api {
    public String name() { return "getPtRouteStopExtraRemark"; }

    public Object answer(Request q) throws Refusal {
        String route = q.str("routeId"), seq = q.opt("routeSeq", ""), stop = q.str("stopId");
        List<Object> remarks = Remarks.of(q.data, route, seq, null, q.now());
        remarks.addAll(Remarks.of(q.data, route, seq, stop, q.now()));
        if (!"true".equals(q.opt("isHideStopNotice", "false"))) remarks.addAll(GetPtStopExtraRemark.incidents(q, stop));
        return GetPtRouteExtraRemark.wrap(route, seq, stop, remarks);
    }
}
