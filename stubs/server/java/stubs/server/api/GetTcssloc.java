// Stands in for EMAPI getTcssloc: the cycle share stations of tcss.json with the bikes free now
// (a commuter station empties in the morning peak and fills in the evening, a leisure one the
// other way round, by the hour of the clock). MarkersJsonHandler reads [{lat, lng, status, name,
// lastUpdate, image_url, image_marker_url}]; both image urls name a tcssCustImg_ file on this
// server's img/tcss/ (Images draws them).
package stubs.server.api;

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

public class GetTcssloc implements Api {
    public String name() { return "getTcssloc"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        ZonedDateTime now = q.now();
        ZonedDateTime stamp = now.withMinute(now.getMinute() / 5 * 5).withSecond(0).withNano(0);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : q.data.list("tcss")) {
            int docks = Data.i(s, "docks"), bikes = bikes(s, now);
            String status = lang.equals("EN") ? bikes + " of " + docks + " bikes available"
                    : (lang.equals("SC") ? "可借单车 " : "可借單車 ") + bikes + "/" + docks;
            String img = q.base + "img/tcss/tcssCustImg_" + s.get("id");
            out.add(Json.of("id", s.get("id"), "lat", s.get("lat"), "lng", s.get("lon"), "status", status,
                    "name", Data.text(s, "name", lang), "lastUpdate", stamp.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                    "image_url", img + ".png", "image_marker_url", img + "_marker.png"));
        }
        return out;
    }

    /** Bikes docked now: a share of the docks that follows the hour, commuter and leisure stations opposite. */
    static int bikes(Map<String, Object> s, ZonedDateTime now) {
        int docks = Data.i(s, "docks"), h = now.getHour();
        double share;
        if (h >= 7 && h < 10) share = 0.2;
        else if (h >= 17 && h < 20) share = 0.85;
        else if (h >= 10 && h < 17) share = 0.5;
        else share = 0.7;
        if (Boolean.TRUE.equals(s.get("leisure"))) share = 1 - share;
        int wobble = Math.floorMod(now.getMinute() / 10 + Data.i(s, "id"), 3) - 1;
        return Math.max(0, Math.min(docks, (int) Math.round(docks * share) + wobble));
    }
}
