// Stands in for EMAPI getcarparkdetail2: car park individual_id of carparks.json with the vacancy of
// carparkVacancyType now (P, P_EV_MC the EV chargers, MC/M, LGV, C, D). MultiCallback 18 reads
// run_in_out [{type, lat, lon}] (type 3: the car park itself), CarParkRequestTask (the widget)
// last_update_time, markerColor, markerText and vacancy_type of the first item. An unknown car
// park gives ERROR:No Result. The widget's configure screen gets its own form (CALL_FORM=widget).
package stubs.server.api;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCarparkDetail2 implements Api {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public String name() { return "getcarparkdetail2"; }

    public Object answer(Request q) throws Refusal {
        Map<String, Object> c = park(q);
        String type = q.opt("carparkVacancyType", "P");
        String key = key(type);
        ZonedDateTime now = q.now();
        boolean open = GetNearbyCarpark3.open(c, now);
        Object cap = Json.obj(c.get("capacity")).get(key);
        boolean has = cap instanceof Number && ((Number) cap).intValue() > 0;
        int v = has && open ? GetNearbyCarpark3.vacancy(c, key, now) : 0;
        String lang = q.lang();
        // The widget's configure screen (CALL_FORM=widget in the address) reads "Result", a JSON
        // text with error 0 and Datas [{carparkID}].
        if ("widget".equals(q.query.get("CALL_FORM"))) {
            return Json.of("Result", Json.write(Json.of("error", 0, "Datas", List.of(Json.of("carparkID", c.get("id"),
                    "name", Data.text(c, "name", lang), "vacancy", v)))));
        }
        return List.of(Json.of("park_id", c.get("id"), "individual_id", c.get("id"),
                "name", Data.text(c, "name", lang), "address", Data.text(c, "address", lang),
                "lat", c.get("lat"), "lon", c.get("lon"), "fee", Data.text(c, "fee", lang),
                "opening_hours", Data.s(c, "hours"),
                "vacancy", v, "vacancy_type", type,
                "markerColor", !open || !has ? "GREY" : v == 0 ? "RED" : "GREEN",
                "markerText", !open ? "-" : !has ? "N/A" : String.valueOf(v),
                "last_update_time", stamp(now),
                "run_in_out", List.of(Json.of("type", "3", "lat", c.get("lat"), "lon", c.get("lon")))));
    }

    /** The car park of individual_id, or ERROR:No Result. */
    static Map<String, Object> park(Request q) throws Refusal {
        String id = q.str("individual_id");
        if (id.contains("|")) id = id.split("\\|")[1];
        Map<String, Object> c = q.data.byId("carparks", id);
        if (c == null) throw Refusal.noResult();
        return c;
    }

    /** The capacity key of carparks.json for an app vacancy type. */
    static String key(String type) {
        switch (type) {
            case "P_EV_MC": return "EV";
            case "MC": return "M";
            default: return type;
        }
    }

    /** The time the vacancy was last counted: the clock's last 5-minute mark. */
    static String stamp(ZonedDateTime now) {
        return now.withMinute(now.getMinute() / 5 * 5).format(STAMP);
    }
}
