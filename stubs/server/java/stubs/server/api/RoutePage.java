// Stands in for a route's page on its operator's site, web/route/<company>/<route>?lang=EN|TC|SC, the
// link of each route of the transport database (TROUTE's HYPERLINK_E/C/S in getFile, a leg's HYPERLINK in
// getRouteSearchResult4) that the route detail's route page button and a ride leg's "More" open
// in the browser: the route's operator and number, its ends, its stops and fare, as getFile's database
// holds them. An unknown route is not found.
package stubs.server.api;

import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Refusal;
import stubs.server.Request;

public class RoutePage implements Api {
    public String name() { return "/web/route/"; }

    /** The page of line in lang, on this server. */
    static String link(Request q, Map<String, Object> line, String lang) {
        return link(q, Data.s(line, "company"), Data.s(line, "route"), lang);
    }

    /** The page of a company's route in lang, on this server. */
    static String link(Request q, String company, String route, String lang) {
        return q.base + "web/route/" + company + "/" + route + "?lang=" + lang;
    }

    public Object answer(Request q) throws Refusal {
        String[] p = q.path.substring("web/route/".length()).split("/");
        if (p.length != 2) return Answer.notFound();
        int k = java.util.Arrays.asList("EN", "TC", "SC").indexOf(q.lang());
        stubs.server.Sqlite db = GetFile.database(q);
        for (Object[] r : db.rows("TROUTE")) {
            if (!String.valueOf(r[2]).equals(p[0]) || !String.valueOf(r[4]).equals(p[1])) continue;
            StringBuilder b = new StringBuilder();
            b.append("<h1>").append(esc(p[0] + " " + p[1])).append("</h1><p>").append(esc(r[12 + k] + " - " + r[15 + k]))
                    .append(r[21] != null ? "</p><p>$" + r[21] : "").append("</p><ol>");
            for (Object[] s : db.rows("TRSTOP")) {
                if (String.valueOf(s[0]).equals(String.valueOf(r[0])) && String.valueOf(s[1]).equals("1")) {
                    b.append("<li>").append(esc(String.valueOf(s[4 + k]))).append("</li>");
                }
            }
            b.append("</ol>");
            return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p[0] + " " + p[1])
                    + "</title></head><body>" + b + "</body></html>");
        }
        return Answer.notFound();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
