// Stands in for EMAPI getAppLabel: the labels of the special public transport types
// (ActivityCallback case 6 reads PT_SPECIAL_TYPE_1..3 and SETTING_RT_LINE_DESC, each {EN,TC,SC}).
package stubs.server.api;

import java.util.LinkedHashMap;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetAppLabel implements Api {
    public String name() { return "getAppLabel"; }

    public Object answer(Request q) throws Refusal {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : Json.obj(q.data.map("config").get("labels")).entrySet()) {
            Map<String, Object> t = Json.obj(e.getValue());
            out.put(e.getKey(), Json.of("EN", t.get("EN"), "TC", t.get("TC"), "SC", t.get("SC")));
        }
        return out;
    }
}
