// Stands in for a route's page on its operator's site, web/route/<company>/<route>?lang=EN|TC|SC, the
// link of each line of lines.json (TROUTE's HYPERLINK_E/C/S in getFile, a leg's HYPERLINK in
// getRouteSearchResult4) that the route detail's route page button and a ride leg's "More" open
// in the browser: the line's operator and number, its name, its stops and fare. An unknown line is not found.
package stubs.server.api;

import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class RoutePage implements Api {
    public String name() { return "/web/route/"; }

    /** The page of line in lang, on this server. */
    static String link(Request q, Map<String, Object> line, String lang) {
        return q.base + "web/route/" + Data.s(line, "company") + "/" + Data.s(line, "route") + "?lang=" + lang;
    }

    public Object answer(Request q) throws Refusal {
        String[] p = q.path.substring("web/route/".length()).split("/");
        if (p.length != 2) return Answer.notFound();
        String lang = q.lang();
        for (Map<String, Object> line : q.data.list("lines")) {
            if (!Data.s(line, "company").equals(p[0]) || !Data.s(line, "route").equals(p[1])) continue;
            StringBuilder b = new StringBuilder();
            b.append("<h1>").append(esc(p[0] + " " + p[1])).append("</h1><p>").append(esc(Data.text(line, "name", lang)))
                    .append("</p><p>$").append(Data.s(line, "fare")).append("</p><ol>");
            for (Object id : Json.arr(line.get("stops"))) {
                b.append("<li>").append(esc(Data.text(q.data.byId("stops", String.valueOf(id)), "name", lang))).append("</li>");
            }
            b.append("</ol>");
            return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p[0] + " " + p[1])
                    + "</title></head><body>" + b + "</body></html>");
        }
        return Answer.notFound();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
