// Stands in for EMAPI getDeeplinkWayfinder: where a way-finder sign stands, the rail station of
// stops.json whose code or id is "sign". A sign asked for (a beacon's, app.ui2.ClickListener 1, or
// a sign's link, MainActivity's "wayfinder" deep link) gives the object that
// app.net.callback.CallbackLambda 1 and app.transport.CallbackLambda 5 read, {search_mode, ocname,
// oename, osname, olat, olng}, or for an unknown sign the error {"error": "Invalid parameter: sign"};
// no sign gives every station as ActivityCallback case 11 reads them,
// [{cat_action (the station id, as getPoiCat's action), olat, olng}].
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetDeeplinkWayfinder implements Api {
    public String name() { return "getDeeplinkWayfinder"; }

    public Object answer(Request q) throws Refusal {
        String sign = q.opt("sign", "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : q.data.list("stops")) {
            if (!"MTR".equals(s.get("type"))) continue;
            if (!sign.isEmpty() && !Data.s(s, "code").equalsIgnoreCase(sign) && !Data.s(s, "id").equals(sign)) continue;
            if (!sign.isEmpty()) return Json.of("search_mode", "wayfinder", "ocname", Data.text(s, "name", "TC"), "oename", Data.text(s, "name", "EN"),
                    "osname", Data.text(s, "name", "SC"), "olat", s.get("lat"), "olng", s.get("lon"));
            out.add(Json.of("cat_action", Data.s(s, "id"), "name", Data.text(s, "name", q.lang()), "olat", s.get("lat"), "olng", s.get("lon")));
        }
        if (!sign.isEmpty()) throw new Refusal("Invalid parameter: sign");
        return out;
    }
}
