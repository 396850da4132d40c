// Stands in for the vacancy server's page api/getroadworksdetail_html_ori_2.php?roadwork_id=&lang=
// &syscode= (the road works detail web view): road works roadwork_id of roadworks.json (its id or
// rid) with the road, the works, the dates and the hours; unknown works are not found.
package stubs.server.api;

import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Refusal;
import stubs.server.Request;

public class RoadworksDetailHtml implements Api {
    public String name() { return "/api/getroadworksdetail_html_ori_2.php"; }

    public Object answer(Request q) throws Refusal {
        String id = q.str("roadwork_id");
        String lang = q.opt("lang", "EN").toUpperCase();
        if (!lang.equals("TC") && !lang.equals("SC")) lang = "EN";
        for (Map<String, Object> w : q.data.list("roadworks")) {
            if (!Data.s(w, "id").equals(id) && !Data.s(w, "rid").equals(id)) continue;
            String hours = Data.s(w, "hours").isEmpty() ? "24" : Data.s(w, "hours");
            return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                    + "<h3>" + EtrafficNotice.esc(Data.text(w, "road", lang)) + "</h3><p>" + EtrafficNotice.esc(Data.text(w, "work", lang))
                    + "</p><p>" + Data.s(w, "from") + " - " + Data.s(w, "to") + " (" + EtrafficNotice.esc(hours) + ")</p></body></html>");
        }
        return Answer.notFound();
    }
}
