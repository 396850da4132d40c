// Stands in for the settings pages under et/ that the app opens in its web views: the HTML pages
// important_notice.php, useful_tips_em.php, contactus_em.php, ptRouteLineDisclaimerHtml.php and
// privacy.php (the title and text of pages.json in the query's lang); getWebContent.php?content_type=
// setting_links (the links of config.json otherInfo in force today, as a list of anchors);
// getoption.php?ct=<option> ({URL_EN, URL_TC, URL_SC}: the option's page of pages.json options
// on this server in each language, which TaskRunnable3 23 opens). Other et/ paths are not found.
package stubs.server.api;

import java.time.LocalDate;
import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class EtPages implements Api {
    public String name() { return "/et/"; }

    public Object answer(Request q) throws Refusal {
        String file = q.path.substring("et/".length());
        String lang = q.lang();
        Map<String, Object> data = q.data.map("pages");
        if (file.equals("getoption.php")) {
            Object page = Json.obj(data.get("options")).get(q.str("ct"));
            if (page == null) throw Refusal.noResult();
            return Json.of("URL_EN", q.base + page + "?lang=EN", "URL_TC", q.base + page + "?lang=TC", "URL_SC", q.base + page + "?lang=SC");
        }
        if (file.equals("getWebContent.php")) {
            if (!"setting_links".equals(q.str("content_type"))) throw Refusal.noResult();
            LocalDate today = q.now().toLocalDate();
            StringBuilder b = new StringBuilder("<ul>");
            for (Object o : Json.arr(q.data.map("config").get("otherInfo"))) {
                Map<String, Object> i = Json.obj(o);
                if (today.isBefore(LocalDate.parse(Data.s(i, "from"))) || today.isAfter(LocalDate.parse(Data.s(i, "to")))) continue;
                b.append("<li><a href=\"").append(q.base).append(Data.s(i, "link")).append("?lang=").append(lang).append("\">")
                        .append(esc(Data.text(i, "title", lang))).append("</a></li>");
            }
            return page("", b.append("</ul>").toString());
        }
        if (!file.endsWith(".php")) return Answer.notFound();
        Object p = Json.obj(data.get("pages")).get(file.substring(0, file.length() - 4));
        if (p == null) return Answer.notFound();
        Map<String, Object> m = Json.obj(p);
        return page(Data.text(m, "title", lang), "<p>" + esc(Data.text(m, "body", lang)) + "</p>");
    }

    private static Answer page(String title, String body) {
        return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + (title.isEmpty() ? "" : "<h1>" + esc(title) + "</h1>") + body + "</body></html>");
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
