// Stands in for the real servers' databases: the small data set of stubs/server/data/*.json
// (stops, lines with stop sequences and timetables, car parks, incidents, notices, CCTV, places,
// weather stations, configuration), with the look-ups the handlers share.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Data {
    private final Map<String, Object> files = new HashMap<>();

    /** Loads every *.json of dir (the file name without .json is its key). */
    public Data(Path dir) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.json")) {
            for (Path p : ds) {
                String name = p.getFileName().toString().replaceAll("\\.json$", "");
                files.put(name, Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)));
            }
        }
    }

    /** The data folder: -Dstub.data, else stubs/server/data found from the working folder up. */
    public static Path folder() {
        String prop = System.getProperty("stub.data");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        Path p = Paths.get("").toAbsolutePath();
        while (p != null) {
            Path d = p.resolve("stubs/server/data");
            if (Files.isDirectory(d)) return d;
            p = p.getParent();
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstub.data");
    }

    public Object file(String name) {
        Object o = files.get(name);
        if (o == null) throw new IllegalStateException("no data file " + name + ".json");
        return o;
    }

    public Map<String, Object> map(String name) { return Json.obj(file(name)); }

    public List<Map<String, Object>> list(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.arr(file(name))) out.add(Json.obj(o));
        return out;
    }

    /** The item of file name whose "id" is id, or null. */
    public Map<String, Object> byId(String name, String id) {
        for (Map<String, Object> m : list(name)) if (String.valueOf(m.get("id")).equals(id)) return m;
        return null;
    }

    /** Items of file name that have "lat" and "lon", nearest first, within radius metres. */
    public List<Map<String, Object>> near(String name, double lat, double lon, double radius) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list(name)) {
            if (meters(lat, lon, d(m, "lat"), d(m, "lon")) <= radius) out.add(m);
        }
        out.sort(Comparator.comparingDouble(m -> meters(lat, lon, d(m, "lat"), d(m, "lon"))));
        return out;
    }

    public static double d(Map<String, Object> m, String k) { return ((Number) m.get(k)).doubleValue(); }

    public static int i(Map<String, Object> m, String k) { return ((Number) m.get(k)).intValue(); }

    public static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    /** A field that is either a plain string or {"EN":..,"TC":..,"SC":..}, in lang. */
    public static String text(Map<String, Object> m, String k, String lang) {
        Object v = m.get(k);
        if (v instanceof Map) {
            Object t = Json.obj(v).get(lang);
            return t == null ? String.valueOf(Json.obj(v).get("EN")) : String.valueOf(t);
        }
        return v == null ? "" : String.valueOf(v);
    }

    public static double meters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Both directions of every line of lines.json: the line as written ("seq" 1) and its reverse
     * ("seq" 2: the stops backwards, the same running times).
     */
    public List<Map<String, Object>> routes() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> line : list("lines")) {
            Map<String, Object> there = new java.util.LinkedHashMap<>(line);
            there.put("seq", 1);
            out.add(there);
            Map<String, Object> back = new java.util.LinkedHashMap<>(line);
            List<Object> stops = new ArrayList<>(Json.arr(line.get("stops")));
            java.util.Collections.reverse(stops);
            List<Object> mins = Json.arr(line.get("minutes"));
            long total = ((Number) mins.get(mins.size() - 1)).longValue();
            List<Object> rev = new ArrayList<>();
            for (int k = mins.size() - 1; k >= 0; k--) rev.add(total - ((Number) mins.get(k)).longValue());
            back.put("stops", stops);
            back.put("minutes", rev);
            back.put("seq", 2);
            out.add(back);
        }
        return out;
    }

    /** The route direction of line id and seq (1 or 2), or null. */
    public Map<String, Object> route(String id, String seq) {
        for (Map<String, Object> r : routes()) {
            if (String.valueOf(r.get("id")).equals(id) && String.valueOf(r.get("seq")).equals(seq)) return r;
        }
        return null;
    }

    /** The route directions (routes()) that call at stop id, with the stop's index in each. */
    public List<Object[]> linesAt(String stopId) {
        List<Object[]> out = new ArrayList<>();
        for (Map<String, Object> line : routes()) {
            List<Object> stops = Json.arr(line.get("stops"));
            for (int k = 0; k < stops.size(); k++) {
                if (String.valueOf(stops.get(k)).equals(stopId)) out.add(new Object[] {line, k});
            }
        }
        return out;
    }

    /**
     * The next departures of line from its stop number seq after now, from the timetable: the
     * origin leaves every "headway" minutes from "first" to "last", and reaches stop k "minutes"[k]
     * minutes later.
     */
    public static List<ZonedDateTime> departures(Map<String, Object> line, int seq, ZonedDateTime now, int count) {
        List<ZonedDateTime> out = new ArrayList<>();
        LocalTime first = LocalTime.parse(s(line, "first"));
        LocalTime last = LocalTime.parse(s(line, "last"));
        int headway = i(line, "headway");
        int offset = ((Number) Json.arr(line.get("minutes")).get(seq)).intValue();
        for (int day = -1; day <= 1 && out.size() < count; day++) {
            ZonedDateTime t = now.toLocalDate().plusDays(day).atTime(first).atZone(now.getZone());
            ZonedDateTime end = now.toLocalDate().plusDays(day).atTime(last).atZone(now.getZone());
            for (; !t.isAfter(end) && out.size() < count; t = t.plusMinutes(headway)) {
                ZonedDateTime at = t.plusMinutes(offset);
                if (!at.isBefore(now)) out.add(at);
            }
        }
        return out;
    }
}
