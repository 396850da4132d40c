// Stands in for EMAPI getCrossHarbourTunnelDetail: the tolls of tunnel "id" (a tunnel of
// tunnels.json or one of its portals) now, by vehicle class. The harbour crossings charge private
// cars and motorcycles by time band (peak / normal / off-peak from "bands", Monday to Saturday and
// Sunday), the rest a flat toll. With isGetHtml Y it answers {html, htmlReplace} (a table for
// GeneralWebViewDialog, with its ###TD_TEXT_SIZE### and #COLOR_TD_…# keys and the time of the
// tolls; htmlReplace empty: nothing else is left to replace), else the rows [{ID, NAME, v the
// vehicle class, d the time band, t the toll in dollars}] (MultiCallback 10 and 21), as
// GeneralRecyclerDialog's TOLLS and CROSS_HARBOUR_TUNNEL_TOLLS lists read them ("v||d||t").
package stubs.server.api;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCrossHarbourTunnelDetail implements Api {
    public String name() { return "getCrossHarbourTunnelDetail"; }

    public Object answer(Request q) throws Refusal {
        String id = q.str("id"), lang = q.lang();
        Map<String, Object> all = q.data.map("tunnels");
        Map<String, Object> tunnel = null;
        for (Object o : Json.arr(all.get("tunnels"))) {
            Map<String, Object> t = Json.obj(o);
            if (Data.s(t, "id").equals(id)) tunnel = t;
            for (Object p : Json.arr(t.get("portals"))) if (Data.s(Json.obj(p), "id").equals(id)) tunnel = t;
        }
        if (tunnel == null) throw Refusal.noResult();
        ZonedDateTime now = q.now();
        String level = level(all, now);
        String name = Data.text(tunnel, "name", lang);
        String period = periodName(level, lang);
        List<Object> rows = new ArrayList<>();
        Map<String, Object> tolls = Json.obj(tunnel.get("tolls"));
        for (Object co : Json.arr(all.get("classes"))) {
            Map<String, Object> c = Json.obj(co);
            Object toll = tolls.get(Data.s(c, "code"));
            if (toll == null) continue;
            boolean banded = toll instanceof Map;
            Number amount = (Number) (banded ? Json.obj(toll).get(level) : toll);
            rows.add(Json.of("ID", Data.s(tunnel, "id"), "NAME", name, "v", Data.text(c, "name", lang),
                    "d", banded ? period : "", "t", amount.longValue()));
        }
        if (!"Y".equals(q.opt("isGetHtml", "N"))) return rows;
        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><style>")
                .append("body{background:#COLOR_TD_SURFACE_BG_BASE#;color:#COLOR_TD_SURFACE_TEXT_PRI#;font-size:###FONT_SIZE_1###}")
                .append("td{font-size:###TD_TEXT_SIZE###;padding:4px}.p{color:#COLOR_TD_SURFACE_TEXT_SEC#;font-size:###FONT_SIZE_2###}")
                .append("</style></head><body><table>");
        for (Object r : rows) {
            Map<String, Object> m = Json.obj(r);
            h.append("<tr><td>").append(esc(Data.s(m, "v"))).append("</td><td>$").append(Data.s(m, "t")).append("</td></tr>");
        }
        h.append("</table><p class=\"p\">").append(esc(period)).append("</p><p class=\"p\">")
                .append(now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))).append("</p></body></html>");
        return Json.of("html", h.toString(), "htmlReplace", Json.of());
    }

    /** peak, normal or off at now: the band of "bands" that holds it (MON-SAT or SUN), else off. */
    static String level(Map<String, Object> all, ZonedDateTime now) {
        String days = now.getDayOfWeek() == DayOfWeek.SUNDAY ? "SUN" : "MON-SAT";
        LocalTime t = now.toLocalTime();
        for (Object o : Json.arr(all.get("bands"))) {
            Map<String, Object> b = Json.obj(o);
            if (!Data.s(b, "days").equals(days)) continue;
            if (!t.isBefore(LocalTime.parse(Data.s(b, "from"))) && t.isBefore(LocalTime.parse(Data.s(b, "to")))) return Data.s(b, "level");
        }
        return "off";
    }

    private static String periodName(String level, String lang) {
        boolean en = lang.equals("EN");
        switch (level) {
            case "peak": return en ? "Peak hours" : lang.equals("SC") ? "繁忙时段" : "繁忙時段";
            case "normal": return en ? "Normal hours" : lang.equals("SC") ? "一般时段" : "一般時段";
            default: return en ? "Off-peak hours" : lang.equals("SC") ? "非繁忙时段" : "非繁忙時段";
        }
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
