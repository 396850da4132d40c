// Stands in for the headway web page ptheadway/getPTheadway/<routeId>/<routeSeq>/<en|tc|sc> that
// the route detail opens in the browser (Main.headwayApiUrl): the route direction of lines.json
// with its first and last departures, its headway and the next departures from its first stop by
// the clock. An unknown route is not found.
package stubs.server.api;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class HeadwayPage implements Api {
    public String name() { return "/ptheadway/getPTheadway/"; }

    public Object answer(Request q) throws Refusal {
        String[] p = q.path.substring("ptheadway/getPTheadway/".length()).split("/");
        if (p.length != 3) return Answer.notFound();
        Map<String, Object> route = q.data.route(p[0], p[1]);
        if (route == null) return Answer.notFound();
        String lang = p[2].equalsIgnoreCase("en") ? "EN" : p[2].equalsIgnoreCase("sc") ? "SC" : "TC";
        boolean en = lang.equals("EN"), sc = lang.equals("SC");
        List<Object> stops = Json.arr(route.get("stops"));
        Map<String, Object> from = q.data.byId("stops", String.valueOf(stops.get(0)));
        Map<String, Object> to = q.data.byId("stops", String.valueOf(stops.get(stops.size() - 1)));
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(Data.s(route, "route"))).append(" ")
                .append(esc(Data.text(from, "name", lang))).append(" → ").append(esc(Data.text(to, "name", lang))).append("</h1>");
        b.append("<p>").append(en ? "First departure " : sc ? "首班车 " : "首班車 ").append(Data.s(route, "first"))
                .append(en ? ", last departure " : sc ? "，尾班车 " : "，尾班車 ").append(Data.s(route, "last")).append("</p>");
        b.append("<p>").append(en ? "Every " + Data.s(route, "headway") + " minutes" : "每 " + Data.s(route, "headway") + (sc ? " 分钟" : " 分鐘")).append("</p><ul>");
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        for (ZonedDateTime t : Data.departures(route, 0, q.now(), 5)) b.append("<li>").append(t.format(hm)).append("</li>");
        b.append("</ul>");
        return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(Data.s(route, "route"))
                + "</title></head><body>" + b + "</body></html>");
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
