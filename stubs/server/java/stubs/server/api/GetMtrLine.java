// Stands in for EMAPI getMtrLine: the rail lines' codes and names in the three languages
// (MtrLinesResultHandler reads line_code, name_en, name_tc and name_sc of each item).
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetMtrLine implements Api {
    public String name() { return "getMtrLine"; }

    public Object answer(Request q) throws Refusal {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> line : q.data.list("lines")) {
            if (!"MTR".equals(line.get("type"))) continue;
            out.add(Json.of("line_code", line.get("lineCode"), "name_en", Data.text(line, "name", "EN"),
                    "name_tc", Data.text(line, "name", "TC"), "name_sc", Data.text(line, "name", "SC"),
                    "line_color", line.get("color")));
        }
        if (out.isEmpty()) throw Refusal.noResult();
        return out;
    }
}
