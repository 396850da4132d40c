// Stands in for EMAPI getcarparkBookmark (the vacancy on a bookmarked car park): car park
// individual_id, one item per type of carparkVacancyType (an array or one type). BookmarkUpdateTask
// reads [{carparkVacancyType, data {markerImg (VACANCY_GREEN/RED/BLUE/GREY, _EV for EV chargers,
// _OFF when closed), markerText, last_update_time} or null when the car park has no such type}].
package stubs.server.api;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCarparkBookmark implements Api {
    public String name() { return "getcarparkBookmark"; }

    public Object answer(Request q) throws Refusal {
        Map<String, Object> c = GetCarparkDetail2.park(q);
        List<Object> types = q.raw("carparkVacancyType") instanceof List ? Json.arr(q.raw("carparkVacancyType"))
                : List.of(q.opt("carparkVacancyType", "P"));
        ZonedDateTime now = q.now();
        boolean open = GetNearbyCarpark3.open(c, now);
        List<Object> out = new ArrayList<>();
        for (Object t : types) {
            String key = GetCarparkDetail2.key(String.valueOf(t));
            Object cap = Json.obj(c.get("capacity")).get(key);
            if (!(cap instanceof Number)) {
                out.add(Json.of("carparkVacancyType", t, "data", null));
                continue;
            }
            int v = open ? GetNearbyCarpark3.vacancy(c, key, now) : 0;
            String colour = ((Number) cap).intValue() == 0 ? "BLUE" : !open ? "GREY" : v == 0 ? "RED" : "GREEN";
            String img = "VACANCY_" + colour + (key.equals("EV") ? "_EV" + (open ? "" : "_OFF") : "");
            out.add(Json.of("carparkVacancyType", t, "data", Json.of("markerImg", img,
                    "markerText", !open ? "-" : ((Number) cap).intValue() == 0 ? "N/A" : String.valueOf(v),
                    "last_update_time", GetCarparkDetail2.stamp(now))));
        }
        return out;
    }
}
