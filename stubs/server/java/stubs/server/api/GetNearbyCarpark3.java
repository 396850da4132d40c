// Stands in for EMAPI getnearbycarpark3: the car parks within "radius" metres of lat/lon, nearest
// first, with the vacancy of the vehicle type "cartype" now, and with isShowAllEvCharger Y those with
// EV chargers marked (CarParkResponseHandler reads park_id,
// epark_id, name, dist, address, type, lat, lon, vacancy, vacancy_type, listview, marker,
// isProvideVacancy, vacancyCarType and run_in_out; the colours are "#RRGGBB", which Color.parseColor reads). Vacancies follow capacity and time of day.
package stubs.server.api;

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

public class GetNearbyCarpark3 implements Api {
    public String name() { return "getnearbycarpark3"; }

    public Object answer(Request q) throws Refusal {
        double lat = q.num("lat"), lon = q.num("lon");
        double radius = q.optNum("radius", 3000);
        String type = q.opt("cartype", "P");
        String lang = q.lang();
        ZonedDateTime now = q.now();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : q.data.near("carparks", lat, lon, radius)) {
            Map<String, Object> cap = Json.obj(c.get("capacity"));
            if (!cap.containsKey(type)) continue;
            int v = vacancy(c, type, now);
            boolean open = open(c, now);
            String color = !open ? "GREY" : Data.i(cap, type) == 0 ? "BLUE" : v == 0 ? "RED" : "GREEN";
            // isShowAllEvCharger Y marks a car park with EV chargers (_EV, _EV_OFF when none is free now).
            boolean chargers = "Y".equals(q.opt("isShowAllEvCharger", "N")) && Data.i(cap, "EV") > 0;
            String img = "VACANCY_" + color + (type.equals("EV") ? "_EV" : chargers ? (vacancy(c, "EV", now) > 0 ? "_EV" : "_EV_OFF") : "");
            String text = !open ? "-" : Data.i(cap, type) == 0 ? "N/A" : String.valueOf(v);
            String textColor = color.equals("GREEN") ? "#2E7D32" : color.equals("RED") ? "#C62828" : "#757575";
            out.add(Json.of(
                    "park_id", c.get("id"), "epark_id", "E" + c.get("id"),
                    "name", Data.text(c, "name", lang), "address", Data.text(c, "address", lang),
                    "dist", String.valueOf(Math.round(Data.meters(lat, lon, Data.d(c, "lat"), Data.d(c, "lon")))),
                    "type", type, "lat", c.get("lat"), "lon", c.get("lon"),
                    "vacancy", open ? v : 0, "vacancy_type", type,
                    "listview", Json.of("vacancyText", text, "vacancyTextColor", textColor),
                    "marker", Json.of("markerImg", img,
                            "title", Json.of("text", text, "bg_color", "#FFFFFF", "text_color", textColor, "alpha", 1.0),
                            "body", Json.of("text", Data.text(c, "name", lang), "bg_color", "#FFFFFF", "text_color", "#000000")),
                    "isProvideVacancy", Data.i(cap, type) > 0 ? "Y" : "N",
                    "vacancyCarType", Json.of(
                            "P", count(c, "P", now), "LGV", count(c, "LGV", now), "HGV", "N", "MB", "N",
                            "C", count(c, "C", now), "MC", count(c, "M", now), "T", "N", "O", "N"),
                    "run_in_out", new ArrayList<>()));
        }
        return out;
    }

    private static String count(Map<String, Object> c, String type, ZonedDateTime now) {
        Object cap = Json.obj(c.get("capacity")).get(type);
        return cap == null || ((Number) cap).intValue() == 0 ? "N" : String.valueOf(vacancy(c, type, now));
    }

    /** Open now by "hours": "24" or "HH:MM-HH:MM" ("24:00" is midnight). */
    public static boolean open(Map<String, Object> c, ZonedDateTime now) {
        String h = Data.s(c, "hours");
        if (h.equals("24")) return true;
        String[] p = h.split("-");
        LocalTime from = LocalTime.parse(p[0]);
        LocalTime to = p[1].equals("24:00") ? LocalTime.MAX : LocalTime.parse(p[1]);
        LocalTime t = now.toLocalTime();
        return !t.isBefore(from) && !t.isAfter(to);
    }

    /** Free spaces of type now: the capacity less an occupancy that follows the time of day. */
    public static int vacancy(Map<String, Object> c, String type, ZonedDateTime now) {
        Object capO = Json.obj(c.get("capacity")).get(type);
        if (capO == null) return 0;
        int cap = ((Number) capO).intValue();
        double phase = (Math.abs(Data.s(c, "id").hashCode()) % 60) / 60.0;
        double hour = now.getHour() + now.getMinute() / 60.0;
        double occupied = 0.6 + 0.45 * Math.sin((hour - 8 + phase * 3) / 24 * 2 * Math.PI);
        occupied = Math.max(0, Math.min(1, occupied));
        return (int) Math.round(cap * (1 - occupied));
    }
}
