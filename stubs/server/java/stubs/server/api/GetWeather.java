// Stands in for EMAPI getWeather: the current weather at the weather station nearest to the
// point asked for (lat/lon, else the station id "station", else the first station). The home
// map's weather view reads TEMPERATURE and ICON (an observatory icon number). Temperature follows
// the station's monthly mean and the hour of the day; the icon follows the day and hour.
package stubs.server.api;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetWeather implements Api {
    public String name() { return "getWeather"; }

    public Object answer(Request q) throws Refusal {
        Map<String, Object> st;
        if (q.has("lat") || q.has("lon")) {
            st = q.data.near("weather", q.num("lat"), q.num("lon"), Double.MAX_VALUE).get(0);
        } else if (q.has("station")) {
            st = q.data.byId("weather", q.str("station"));
            if (st == null) throw Refusal.noResult();
        } else {
            st = q.data.list("weather").get(0);
        }
        ZonedDateTime now = q.now();
        List<Object> mean = Json.arr(st.get("mean"));
        double m = ((Number) mean.get(now.getMonthValue() - 1)).doubleValue();
        double t = m + 3 * Math.sin((now.getHour() + now.getMinute() / 60.0 - 9) / 24 * 2 * Math.PI);
        List<Object> icons = Json.arr(st.get("icons"));
        Object icon = icons.get((now.getDayOfYear() + now.getHour() / 6) % icons.size());
        if (now.getHour() >= 19 || now.getHour() < 6) {
            int n = ((Number) icon).intValue();
            if (n == 50 || n == 51) icon = n == 50 ? 70 : 77;
        }
        return Json.of("TEMPERATURE", String.valueOf(Math.round(t)), "ICON", String.valueOf(icon),
                "STATION", Data.text(st, "name", q.lang()),
                "LINK", q.base + "web/weather?station=" + st.get("id") + "&lang=" + q.lang().toLowerCase());
    }
}
