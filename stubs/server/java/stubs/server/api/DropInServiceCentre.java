// Stands in for the drop-in module's service centre (its base is sc_base_url; here under sc/):
// api/v3/holidays/check?countryCode&dateTime (yyyy-MM-dd): whether that day is a public holiday
// of the region in dropin.json (result true/false); api/v3/events/aw?venueId, .../aw/<eventId>,
// .../aw/poi/<poiId> (zoneId, size): the venue's or POI's events of dropin.json, at most size,
// dated in the request's time zone (an event with "from"/"to" month-days runs on those days of
// this year, or of next year once this year's run is over; "ongoing" ones have no dates), as {code, message, result: {total,
// eventList}} or, by id, {.., result: event}.
package stubs.server.api;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class DropInServiceCentre implements Api {
    public String name() { return "/sc/api/v3/"; }

    public Object answer(Request q) throws Refusal {
        String rest = q.path.substring("sc/api/v3/".length());
        if (rest.equals("holidays/check")) {
            LocalDate day;
            try {
                day = LocalDate.parse(q.str("dateTime").trim().substring(0, Math.min(10, q.str("dateTime").trim().length())));
            } catch (DateTimeParseException e) {
                throw new Refusal("Invalid parameter: dateTime");
            }
            return DropIn.ok(DropIn.holiday(q, q.str("countryCode"), day));
        }
        if (!rest.startsWith("events/aw")) return Answer.notFound();
        ZoneId zone;
        try {
            zone = ZoneId.of(q.opt("zoneId", Request.ZONE.getId()));
        } catch (DateTimeException e) {
            throw new Refusal("Invalid parameter: zoneId");
        }
        LocalDate today = q.now().withZoneSameInstant(zone).toLocalDate();
        String[] p = rest.split("/");
        int size = (int) q.optNum("size", 50);
        List<Object> out = new ArrayList<>();
        int total = 0;
        for (Map<String, Object> e : DropIn.items(q, "events")) {
            boolean wanted;
            if (p.length == 2) wanted = Data.s(e, "venue").equals(q.str("venueId"));
            else if (p.length == 3) wanted = Data.s(e, "id").equals(p[2]);
            else if (p.length == 4 && p[2].equals("poi")) wanted = Json.arr(e.get("pois")).contains(p[3]);
            else return Answer.notFound();
            if (!wanted) continue;
            Map<String, Object> ev = event(q, e, today);
            if (p.length == 3) return DropIn.ok(ev);
            total++;
            if (out.size() < size) out.add(ev);
        }
        if (p.length == 3) return DropIn.notFound("event");
        return DropIn.ok(Json.of("total", total, "eventList", out));
    }

    /** The event as the module's Event reads it. */
    private static Map<String, Object> event(Request q, Map<String, Object> e, LocalDate today) {
        boolean ongoing = Boolean.TRUE.equals(e.get("ongoing"));
        String start = "", end = "";
        if (!ongoing) {
            LocalDate from = LocalDate.parse(today.getYear() + "-" + Data.s(e, "from"));
            LocalDate to = LocalDate.parse(today.getYear() + "-" + Data.s(e, "to"));
            if (to.isBefore(today)) {
                from = from.plusYears(1);
                to = to.plusYears(1);
            }
            start = from.toString();
            end = to.toString();
        }
        Map<String, Object> venue = null;
        for (Map<String, Object> v : DropIn.items(q, "venues")) if (Data.s(v, "id").equals(Data.s(e, "venue"))) venue = v;
        List<Object> details = new ArrayList<>();
        String[][] langs = {{"en", "EN"}, {"zh-Hant", "TC"}, {"zh-Hans", "SC"}};
        for (String[] l : langs) {
            details.add(Json.of("language", l[0], "name", Data.text(e, "name", l[1]), "description", Data.text(e, "description", l[1])));
        }
        boolean outdoor = Boolean.TRUE.equals(e.get("outdoor"));
        Map<String, Object> loc = Json.of("id", e.get("id") + "-L1", "lat", e.get("lat"), "lon", e.get("lon"),
                "buildingId", outdoor ? null : e.get("building"), "levelId", outdoor ? null : e.get("floor"),
                "type", outdoor ? "OUTDOOR" : "INDOOR");
        List<Object> pois = new ArrayList<>();
        for (Object p : Json.arr(e.get("pois"))) pois.add(Json.of("poiId", p));
        String icon = "img/dropin/" + e.get("id") + ".png";
        return Json.of("id", e.get("id"), "venueId", e.get("venue"), "venueName", venue == null ? Json.of() : DropIn.locale(venue, "name"),
                "details", details, "locations", List.of(loc), "pois", pois,
                "icons", List.of(Json.of("smallPhoto", q.base + icon, "mediumPhoto", q.base + icon, "largePhoto", q.base + icon)),
                "startDate", start, "endDate", end, "startTime", e.get("startTime"), "endTime", e.get("endTime"),
                "dateType", ongoing ? "ONGOING" : "FIXED", "timeType", "FIXED");
    }
}
