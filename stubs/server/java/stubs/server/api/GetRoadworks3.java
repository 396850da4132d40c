// Stands in for EMAPI getroadworks3: the road works of roadworks.json that are under way today or
// start within 30 days. MultiCallback 3 reads roadWorksID, worktype, rid, lat, lon, markerColor
// (R: working now, at the works' hours; B: not now, i.e. later today, another day or not started),
// roadname and DATERANGE ("yyyy/MM/dd - yyyy/MM/dd"); rid is the region (1 Hong Kong Island, 2 Kowloon,
// 3 New Territories: the traffic news page's roadwork region tabs in their order).
package stubs.server.api;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetRoadworks3 implements Api {
    public String name() { return "getroadworks3"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        ZonedDateTime now = q.now();
        LocalDate today = now.toLocalDate();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : q.data.list("roadworks")) {
            LocalDate from = LocalDate.parse(Data.s(w, "from")), to = LocalDate.parse(Data.s(w, "to"));
            if (today.isAfter(to) || today.plusDays(30).isBefore(from)) continue;
            boolean working = !today.isBefore(from) && hours(Data.s(w, "hours"), now.toLocalTime());
            out.add(Json.of("roadWorksID", w.get("id"), "worktype", Data.text(w, "work", lang), "rid", w.get("rid"),
                    "lat", w.get("lat"), "lon", w.get("lon"), "markerColor", working ? "R" : "B",
                    "roadname", Data.text(w, "road", lang),
                    "DATERANGE", from.toString().replace('-', '/') + " - " + to.toString().replace('-', '/')));
        }
        return out;
    }

    /** Whether t is within "HH:MM-HH:MM" (which may pass midnight); empty hours is all day. */
    private static boolean hours(String h, LocalTime t) {
        if (h.isEmpty()) return true;
        LocalTime a = LocalTime.parse(h.substring(0, 5)), b = LocalTime.parse(h.substring(6));
        return a.isBefore(b) ? !t.isBefore(a) && t.isBefore(b) : !t.isBefore(a) || t.isBefore(b);
    }
}
