// Stands in for the web pages and web apps that the app opens in its web views (the urls of
// getWebAppConfig, the notices of getMapViewNotice and getBusNewsAvailability2, the routeCache
// links of getAppConfig): web/incident/<id>, web/notice/<id>, web/cp/ (car parks with vacancies
// now), web/cycling/ (getCycUrl: the cycle parks and the bikes at the cycle share stations now) and
// any other web/<page> as a plain page naming itself.
package stubs.server.api;

import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Refusal;
import stubs.server.Request;

public class WebPages implements Api {
    public String name() { return "/web/"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.query.getOrDefault("lang", "en").toUpperCase();
        String page = q.path.substring("web/".length());
        StringBuilder b = new StringBuilder();
        if (page.startsWith("incident/") || page.startsWith("notice/")) {
            String kind = page.startsWith("incident/") ? "incidents" : "notices";
            Map<String, Object> n = q.data.byId(kind, page.substring(page.indexOf('/') + 1));
            if (n == null) return Answer.notFound();
            b.append("<h1>").append(esc(Data.text(n, "title", lang))).append("</h1>");
            if (n.get("content") != null) b.append("<p>").append(esc(Data.text(n, "content", lang))).append("</p>");
        } else if (page.startsWith("cp/")) {
            b.append("<h1>Car parks</h1><ul>");
            for (Map<String, Object> c : q.data.list("carparks")) {
                b.append("<li>").append(esc(Data.text(c, "name", lang))).append(": ")
                        .append(GetNearbyCarpark3.vacancy(c, "P", q.now())).append("</li>");
            }
            b.append("</ul>");
        } else if (page.startsWith("cycling/")) {
            b.append("<h1>").append(esc(Data.text(stubs.server.Json.obj(q.data.map("cycling").get("info")), "title", lang))).append("</h1><ul>");
            for (Object o : stubs.server.Json.arr(q.data.map("cycling").get("parking"))) {
                Map<String, Object> p = stubs.server.Json.obj(o);
                b.append("<li>").append(esc(Data.text(p, "name", lang))).append(": ").append(Data.s(p, "space")).append("</li>");
            }
            for (Map<String, Object> t : q.data.list("tcss")) {
                b.append("<li>").append(esc(Data.text(t, "name", lang))).append(": ").append(GetTcssloc.bikes(t, q.now()))
                        .append("/").append(Data.s(t, "docks")).append("</li>");
            }
            b.append("</ul>");
        } else {
            b.append("<h1>").append(esc(page)).append("</h1><p>lang=").append(esc(lang)).append("</p>");
        }
        return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>stub</title></head><body>"
                + b + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
