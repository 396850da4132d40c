// Stands in for EMAPI etraffic_api_sharing: the text to share for news item id of type i (an
// incident of incidents.json, by its id or list number) or n (a notice of notices.json).
// ShareNewsHandler reads share_text and, when present, share_title (sent when showTitle is true).
package stubs.server.api;

import java.time.LocalDateTime;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class EtrafficSharing implements Api {
    public String name() { return "etraffic_api_sharing"; }

    public Object answer(Request q) throws Refusal {
        String id = q.str("id"), type = q.opt("type", "i"), lang = q.lang();
        boolean showTitle = !"false".equals(q.opt("showTitle", "true"));
        String title = null, text = null;
        if (type.equals("n")) {
            Map<String, Object> n = q.data.byId("notices", id);
            if (n != null) {
                title = Data.text(n, "title", lang);
                text = title + " (" + Data.s(n, "from") + " - " + Data.s(n, "to") + ")";
            }
        } else {
            int k = 0;
            LocalDateTime now = q.now().toLocalDateTime();
            for (Map<String, Object> i : q.data.list("incidents")) {
                LocalDateTime start = LocalDateTime.parse(Data.s(i, "start"));
                if (start.isAfter(now)) continue;
                k++;
                if (!Data.s(i, "id").equals(id) && !String.valueOf(k).equals(id)) continue;
                title = Data.text(i, "title", lang);
                text = "[" + start.toString().replace('T', ' ') + "] " + title + ": " + Data.text(i, "content", lang);
            }
        }
        if (text == null) throw new Refusal("Invalid parameter: id");
        Map<String, Object> out = Json.of("share_text", text);
        if (showTitle) out.put("share_title", title);
        return out;
    }
}
