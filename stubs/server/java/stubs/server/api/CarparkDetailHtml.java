// Stands in for the vacancy server's page td/getcarparkdetail_html_ori_v3.php?individual_id=&lang=
// &syscode= (the car park detail web view): car park individual_id of carparks.json with its
// address, hours, fee and each vehicle type's vacancy now; an unknown car park is not found.
package stubs.server.api;

import java.time.ZonedDateTime;
import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class CarparkDetailHtml implements Api {
    public String name() { return "/td/getcarparkdetail_html_ori_v3.php"; }

    public Object answer(Request q) throws Refusal {
        String id = q.str("individual_id");
        Map<String, Object> c = q.data.byId("carparks", id);
        if (c == null) return Answer.notFound();
        String lang = q.opt("lang", "EN").toUpperCase();
        if (!lang.equals("TC") && !lang.equals("SC")) lang = "EN";
        ZonedDateTime now = q.now();
        boolean open = GetNearbyCarpark3.open(c, now);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>")
                .append("<h3>").append(EtrafficNotice.esc(Data.text(c, "name", lang))).append("</h3>")
                .append("<p>").append(EtrafficNotice.esc(Data.text(c, "address", lang))).append("</p>")
                .append("<p>").append(EtrafficNotice.esc(Data.s(c, "hours")))
                .append(" | ").append(EtrafficNotice.esc(Data.text(c, "fee", lang))).append("</p><table border=\"1\">");
        for (Map.Entry<String, Object> e : Json.obj(c.get("capacity")).entrySet()) {
            int cap = ((Number) e.getValue()).intValue();
            String v = cap == 0 ? "N/A" : !open ? "-" : String.valueOf(GetNearbyCarpark3.vacancy(c, e.getKey(), now));
            b.append("<tr><td>").append(e.getKey()).append("</td><td>").append(v).append(" / ").append(cap).append("</td></tr>");
        }
        return Answer.html(b.append("</table><p><small>").append(GetCarparkDetail2.stamp(now)).append("</small></p></body></html>").toString());
    }
}
