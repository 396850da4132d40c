// Stands in for EMAPI getDetailMulti6: the P2P detail of the journey as getRouteSearchDetail gives
// it (DispatchLambda case 8 reads CCTV and ROUTES of both), with SPEECH, the journey read out:
// each leg's SPEECH_SCRIPT (its route, boarding and alighting stop), and the fare unless isSpeechHideFee is Y.
package stubs.server.api;

import java.util.List;
import java.util.Map;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetDetailMulti6 extends GetRouteSearchDetail {
    @Override
    public String name() { return "getDetailMulti6"; }

    @Override
    public Object answer(Request q) throws Refusal {
        Map<String, Object> out = Json.obj(super.answer(q));
        boolean en = q.lang().equals("EN");
        StringBuilder s = new StringBuilder();
        double fare = 0;
        for (Object o : (List<?>) out.get("ROUTES")) {
            Map<String, Object> leg = Json.obj(o);
            fare += ((Number) leg.get("PRICE")).doubleValue();
            s.append(leg.get("SPEECH_SCRIPT")).append(en ? " " : "");
        }
        s.append(en ? "About " + out.get("TOTAL_IMPED") + " minutes" : "約" + out.get("TOTAL_IMPED") + "分鐘");
        if (!"Y".equals(q.opt("isSpeechHideFee", "N"))) s.append(en ? ", fare $" + Math.round(fare * 10) / 10.0 : "，車費$" + Math.round(fare * 10) / 10.0);
        out.put("SPEECH", s.append(en ? "." : "。").toString());
        return out;
    }
}
