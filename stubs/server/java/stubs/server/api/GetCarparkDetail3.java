// Stands in for EMAPI getcarparkdetail3: the vacancy of car park individual_id now for each type of
// carparkVacancyType (an array, e.g. ["P","P_EV_MC"], or one type). CarParkDetailResponseHandler
// reads epdId (the EV charger site, "" without chargers) and epdUrl (that site's page of the car
// park's chargers, which its EV button opens: TaggedClickListener 3), detail [{type, data {text, vacancyDesc,
// last_update_time, show}}] (show Y when the car park has that type) and run [{type, lat, lon}]
// (type 3: the car park itself); an unknown car park gives an empty detail and run.
package stubs.server.api;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCarparkDetail3 implements Api {
    private static final Map<String, String[]> DESC = Map.of(
            "P", new String[] {"Private car", "私家車", "私家车"}, "EV", new String[] {"EV charger", "電動車充電器", "电动车充电器"},
            "M", new String[] {"Motorcycle", "電單車", "摩托车"}, "LGV", new String[] {"Light goods vehicle", "輕型貨車", "轻型货车"},
            "C", new String[] {"Coach", "旅遊巴", "旅游巴"}, "D", new String[] {"Disabled", "傷殘人士", "伤残人士"});

    public String name() { return "getcarparkdetail3"; }

    public Object answer(Request q) throws Refusal {
        Map<String, Object> c;
        try {
            c = GetCarparkDetail2.park(q);
        } catch (Refusal unknown) {
            // An unknown car park: no figures and no entrances, which the detail page shows blank.
            return Json.of("individual_id", q.str("individual_id"), "epdId", "", "detail", new ArrayList<>(), "run", new ArrayList<>());
        }
        List<Object> types = q.raw("carparkVacancyType") instanceof List ? Json.arr(q.raw("carparkVacancyType"))
                : List.of(q.opt("carparkVacancyType", "P"));
        ZonedDateTime now = q.now();
        String lang = q.lang();
        int l = lang.equals("EN") ? 0 : lang.equals("TC") ? 1 : 2;
        boolean open = GetNearbyCarpark3.open(c, now);
        Map<String, Object> cap = Json.obj(c.get("capacity"));
        List<Object> detail = new ArrayList<>();
        for (Object t : types) {
            String key = GetCarparkDetail2.key(String.valueOf(t));
            boolean has = cap.get(key) instanceof Number && ((Number) cap.get(key)).intValue() > 0;
            int v = has && open ? GetNearbyCarpark3.vacancy(c, key, now) : 0;
            String[] d = DESC.getOrDefault(key, new String[] {key, key, key});
            detail.add(Json.of("type", t, "data", Json.of(
                    "text", !open ? "-" : has ? String.valueOf(v) : "N/A", "vacancyDesc", d[l],
                    "last_update_time", GetCarparkDetail2.stamp(now), "show", has ? "Y" : "N")));
        }
        boolean ev = cap.get("EV") instanceof Number && ((Number) cap.get("EV")).intValue() > 0;
        return Json.of("individual_id", c.get("id"), "name", Data.text(c, "name", lang),
                "epdId", ev ? "EPD" + c.get("id") : "",
                "epdUrl", ev ? q.base + "ev/?id=EPD" + c.get("id") + "&lang=" + lang.toLowerCase() : "", "detail", detail,
                "run", List.of(Json.of("type", 3, "lat", c.get("lat"), "lon", c.get("lon"))));
    }
}
