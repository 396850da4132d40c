// Stands in for EMAPI etraffic_api_get_notice: one notice of notices.json in force today by id.
// NewsContentHandler 1 reads html (the page shown); an unknown id gives {"error"}.
package stubs.server.api;

import java.time.LocalDate;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class EtrafficNotice implements Api {
    public String name() { return "etraffic_api_get_notice"; }

    public Object answer(Request q) throws Refusal {
        String id = q.str("id"), lang = q.lang();
        LocalDate today = q.now().toLocalDate();
        for (Map<String, Object> n : q.data.list("notices")) {
            if (!Data.s(n, "id").equals(id)) continue;
            LocalDate from = LocalDate.parse(Data.s(n, "from")), to = LocalDate.parse(Data.s(n, "to"));
            if (today.isBefore(from) || today.isAfter(to)) break;
            String title = Data.text(n, "title", lang);
            return Json.of("id", id, "title", title, "html", page(title, from + " - " + to, title));
        }
        throw new Refusal("Invalid parameter: id");
    }

    /** The news page: title, date line and text, escaped. */
    static String page(String title, String when, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>" + esc(title) + "</h3><p><small>" + esc(when) + "</small></p><p>" + esc(text) + "</p></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
