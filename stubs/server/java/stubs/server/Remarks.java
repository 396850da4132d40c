// Stands in for the real servers' route and stop remarks: the entries of remarks.json (route, seq
// when for one direction only, stop when for one stop, the dates "from"-"to" and the weekdays
// "days" they apply on, text in three languages, link) in force at the clock, in the shape the app
// reads: {"text_en", "text_tc", "text_sc", "deeplink_en", ...}.
package stubs.server;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Remarks {
    private Remarks() {}

    /** The remarks of route (and seq when not empty) in force now: stop null for the route's own,
     *  else those of that stop. */
    public static List<Object> of(Data data, String route, String seq, String stop, ZonedDateTime now) {
        List<Object> out = new ArrayList<>();
        LocalDate today = now.toLocalDate();
        String day = now.getDayOfWeek().name().substring(0, 3);
        for (Map<String, Object> r : data.list("remarks")) {
            if (!Data.s(r, "route").equals(route)) continue;
            if (r.containsKey("seq") && !seq.isEmpty() && !Data.s(r, "seq").equals(seq)) continue;
            if (stop == null ? r.containsKey("stop") : !Data.s(r, "stop").equals(stop)) continue;
            if (today.isBefore(LocalDate.parse(Data.s(r, "from"))) || today.isAfter(LocalDate.parse(Data.s(r, "to")))) continue;
            if (r.containsKey("days") && !Data.s(r, "days").contains(day)) continue;
            out.add(shape(r));
        }
        return out;
    }

    public static Map<String, Object> shape(Map<String, Object> r) {
        Map<String, Object> m = Json.of();
        for (String l : new String[] {"EN", "TC", "SC"}) m.put("text_" + l.toLowerCase(), Data.text(r, "text", l));
        for (String l : new String[] {"EN", "TC", "SC"}) m.put("deeplink_" + l.toLowerCase(), Data.s(r, "link"));
        return m;
    }
}
