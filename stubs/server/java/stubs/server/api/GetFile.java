// Stands in for EMAPI getFile: the public transport database the app downloads
// (OfflineDbUpdater / ZipDownloadCallback), a zip holding one SQLite file built from the data set:
// TROUTE (each route's HYPERLINK_E/C/S: its RoutePage in that language), TSTOP and TRSTOP from lines.json
// (both directions), stops.json, the light rail of lrt.json and the control point taxi stands of
// taxi.json; MTR_STOP, MTR_STOP_SEQ, MTR_POLYU_LINE,
// MTR_POLYU_STOPLINE_MAPPING and MTR_STOP_ALIAS from the MTR lines; PT_STOP_ALIAS (a light rail stop's
// names, for the quick search's rail stations); LRT_PLATFORM (platform 1 towards
// the end of a route as written, 2 back, as getLrtEta); TAXI_STAND (also a stand by each MTR
// station, the stands in the taxi page's four regions) and TAXI_STAND_XH; CCTV from
// cctv.json and CCTV_ROUTE (the cameras within 300 m of a route's stops, in stop order); td_pti
// from pti.json; TRAM_ROUTE_BOUND (a tram line's bound, E or W by where it runs, for its name in
// the tram list). Columns are the ones the app's queries read. ROUTE_TYPE: 1 bus, 2 minibus, 3 MTR,
// 4 ferry, 5 tram, 6 light rail, 7 taxi, 8 residents' service. MTR_STOP holds each station and three
// entrances around it. The app keeps the file only past the size of a city's network (ZipDatabaseUpdater:
// over 300000 bytes, 1000 routes, stops and route stops, 50 MTR_STOP and 100 LRT_PLATFORM rows),
// which the small data set does not reach: estates() adds, by a rule over the data's stops, the
// residents' services and light rail feeders of the estates around them. "filename" must be the
// zip the app asks for (public_transport_v4.zip).
package stubs.server.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Sqlite;

public class GetFile implements Api {
    static final String ZIP = "public_transport_v4.zip";
    static final String DB = "public_transport_v4.db";
    private static final String[] L = {"EN", "TC", "SC"};
    private static final String[] SUFFIX = {"E", "C", "S"};

    public String name() { return "getFile"; }

    public Object answer(Request q) throws Refusal {
        if (!ZIP.equals(q.str("filename"))) throw Refusal.noResult();
        byte[] db = database(q).bytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(DB));
            zip.write(db);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Answer.of("application/zip", out.toByteArray());
    }

    static int routeType(String type) {
        switch (type) {
            case "BUS": return 1;
            case "GMB": return 2;
            case "MTR": return 3;
            case "FERRY": return 4;
            case "TRAM": return 5;
            case "LRT": return 6;
            default: return 7;
        }
    }

    static Sqlite database(Request q) {
        Sqlite db = new Sqlite()
                .table("TROUTE", "ROUTE_ID INTEGER, ROUTE_SEQ INTEGER, COMPANY_CODE TEXT, ROUTE_TYPE INTEGER, ROUTE_NAMEE TEXT, ROUTE_NAMEC TEXT, "
                        + "ROUTE_NAMES TEXT, ROUTE_PREFIX TEXT, ROUTE_NUMBER TEXT, ROUTE_SUFFIX TEXT, SPECIAL_TYPE INTEGER, DISTRICT TEXT, "
                        + "LOC_START_NAMEE TEXT, LOC_START_NAMEC TEXT, LOC_START_NAMES TEXT, LOC_END_NAMEE TEXT, LOC_END_NAMEC TEXT, "
                        + "LOC_END_NAMES TEXT, FARE_REMARK_E TEXT, FARE_REMARK_C TEXT, FARE_REMARK_S TEXT, FULL_FARE REAL, JOURNEY_TIME INTEGER, "
                        + "MAX_ROUTE_SEQ INTEGER, IS_CIRCULAR_ORG INTEGER, ROUTE_COLOR TEXT, SERVICE_MODE TEXT, HYPERLINK_E TEXT, HYPERLINK_C TEXT, HYPERLINK_S TEXT, "
                        + "RTnSUF TEXT, PREnRT TEXT, PREnRTnSUF TEXT")
                .table("TSTOP", "STOP_ID INTEGER, STOP_CODE TEXT, STOP_TYPE TEXT, LAT REAL, LON REAL, STOP_NAMEE TEXT, STOP_NAMEC TEXT, STOP_NAMES TEXT")
                .table("TRSTOP", "ROUTE_ID INTEGER, ROUTE_SEQ INTEGER, STOP_SEQ INTEGER, STOP_ID INTEGER, STOP_NAMEE TEXT, STOP_NAMEC TEXT, STOP_NAMES TEXT, "
                        + "MTR_STOPCODE TEXT, MTR_LINECODE TEXT, COLORCODE TEXT, hasEta TEXT")
                .table("MTR_STOP", "STOPCODE TEXT, LINE_ID TEXT, LINE_SEQ INTEGER, PLATFORM TEXT, LAT REAL, LNG REAL")
                .table("MTR_STOP_SEQ", "LINECODE TEXT, MTR_UPDOWN TEXT, SEQ INTEGER, STOPCODE TEXT, PLATFORM_MULTI TEXT, DEST_EN TEXT, DEST_TC TEXT, DEST_SC TEXT")
                .table("MTR_POLYU_LINE", "MTR_LINECODE TEXT, NAMEE TEXT, NAMEC TEXT, NAMES TEXT, COLORCODE TEXT, hasEta TEXT, LINE_ID TEXT")
                .table("MTR_POLYU_STOPLINE_MAPPING", "STOP_ID INTEGER, MTR_STOPCODE TEXT, STOP_NAMEE TEXT, STOP_NAMEC TEXT, STOP_NAMES TEXT, "
                        + "LINE_ID TEXT, MTR_LINECODE TEXT, COLORCODE TEXT, hasEta TEXT")
                .table("MTR_STOP_ALIAS", "STOP_ID INTEGER, NAME TEXT")
                .table("PT_STOP_ALIAS", "STOP_ID INTEGER, NAME TEXT")
                .table("LRT_PLATFORM", "ROUTE_ID INTEGER, STOP_ID INTEGER, PLATFORM TEXT")
                .table("TAXI_STAND", "sysid INTEGER, recid INTEGER, LAT REAL, LNG REAL, RID INTEGER, DID INTEGER, STREET_ENA TEXT, STREET_CNA TEXT, "
                        + "STREET_S TEXT, TAXI_TYPE TEXT, TAXI_TYPE_TEXT_EN TEXT, TAXI_TYPE_TEXT_TC TEXT, TAXI_TYPE_TEXT_SC TEXT, rid2 INTEGER, did2 INTEGER, "
                        + "REGION_EN TEXT, REGION_TC TEXT, REGION_SC TEXT, DISTRICT_EN TEXT, DISTRICT_TC TEXT, DISTRICT_SC TEXT")
                .table("TAXI_STAND_XH", "SYSID INTEGER, STOP_ID INTEGER, LAT REAL, LON REAL, RID INTEGER, DID INTEGER, NAME_EN TEXT, NAME_TC TEXT, NAME_SC TEXT")
                .table("CCTV", "CCTV_ID TEXT, CCTV_NAMEE TEXT, CCTV_NAMEC TEXT, CCTV_NAMES TEXT, URL TEXT, LAT REAL, LNG REAL, BEARING INTEGER")
                .table("CCTV_ROUTE", "CCTV_SEQ INTEGER, CCTV_ID TEXT, ROUTE_ID INTEGER, ROUTE_SEQ INTEGER, ROUTE_TYPE INTEGER")
                .table("td_pti", "id INTEGER, mid TEXT, name_en TEXT, name_tc TEXT, name_sc TEXT, boundary_min_lat REAL, boundary_max_lat REAL, "
                        + "boundary_min_lng REAL, boundary_max_lng REAL, lat REAL, lng REAL")
                .table("TRAM_ROUTE_BOUND", "ROUTE_ID INTEGER, ROUTE_SEQ INTEGER, BOUND TEXT");

        Map<String, Map<String, Object>> stops = new LinkedHashMap<>();
        for (Map<String, Object> s : q.data.list("stops")) stops.put(Data.s(s, "id"), s);
        for (Map<String, Object> s : stops.values()) {
            db.row("TSTOP", s.get("id"), s.get("code") != null ? s.get("code") : Data.s(s, "id"), s.get("type"), s.get("lat"), s.get("lon"),
                    Data.text(s, "name", "EN"), Data.text(s, "name", "TC"), Data.text(s, "name", "SC"));
        }

        // bus, minibus, MTR, ferry and tram lines, both directions
        for (Map<String, Object> line : q.data.list("lines")) {
            List<Object> ids = Json.arr(line.get("stops"));
            Map<String, Object> first = stops.get(String.valueOf(ids.get(0))), last = stops.get(String.valueOf(ids.get(ids.size() - 1)));
            String route = Data.s(line, "route");
            List<Object> mins = Json.arr(line.get("minutes"));
            String type = Data.s(line, "type");
            boolean mtr = type.equals("MTR");
            Object[] r = new Object[33];
            r[0] = line.get("id"); r[1] = 1; r[2] = line.get("company"); r[3] = routeType(type);
            r[4] = route; r[5] = route; r[6] = route;
            String[] parts = split(route);
            r[7] = parts[0]; r[8] = parts[1]; r[9] = parts[2]; r[10] = 0; r[11] = !type.equals("FERRY") ? region(first) : region(first).equals(region(last)) ? "OUTLYING" : "INNER";
            for (int k = 0; k < 3; k++) {
                r[12 + k] = Data.text(first, "name", L[k]);
                r[15 + k] = Data.text(last, "name", L[k]);
                r[18 + k] = fare(((Number) line.get("fare")).doubleValue(), L[k]);
            }
            r[21] = line.get("fare"); r[22] = mins.get(mins.size() - 1); r[23] = 2; r[24] = 0; r[25] = line.get("color");
            r[30] = parts[1] + parts[2]; r[31] = parts[0] + parts[1]; r[32] = route;
            db.row("TROUTE", r);
            if (type.equals("TRAM")) {
                boolean east = Data.d(last, "lon") > Data.d(first, "lon");
                db.row("TRAM_ROUTE_BOUND", line.get("id"), 1, east ? "E" : "W");
                db.row("TRAM_ROUTE_BOUND", line.get("id"), 2, east ? "W" : "E");
            }
            if (mtr) {
                db.row("MTR_POLYU_LINE", line.get("lineCode"), Data.text(line, "name", "EN"), Data.text(line, "name", "TC"),
                        Data.text(line, "name", "SC"), line.get("color"), "Y", line.get("lineCode"));
            }
        }
        for (Map<String, Object> route : q.data.routes()) {
            List<Object> ids = Json.arr(route.get("stops"));
            int seq = Data.i(route, "seq");
            boolean mtr = Data.s(route, "type").equals("MTR");
            Map<String, Object> end = stops.get(String.valueOf(ids.get(ids.size() - 1)));
            for (int k = 0; k < ids.size(); k++) {
                Map<String, Object> s = stops.get(String.valueOf(ids.get(k)));
                db.row("TRSTOP", route.get("id"), seq, k + 1, s.get("id"), Data.text(s, "name", "EN"), Data.text(s, "name", "TC"),
                        Data.text(s, "name", "SC"), mtr ? s.get("code") : null, mtr ? route.get("lineCode") : null,
                        route.get("color"), "Y");
                if (!mtr) continue;
                // the station (entrance 0) and its entrances 1-3, ENTRANCE metres east, north and west of it
                for (int e = 0; e < 4; e++) {
                    double[] at = e == 0 ? new double[] {Data.d(s, "lat"), Data.d(s, "lon")}
                            : offset(Data.d(s, "lat"), Data.d(s, "lon"), ENTRANCE, 90 * (e - 1));
                    db.row("MTR_STOP", s.get("code"), route.get("lineCode"), seq, String.valueOf(seq), at[0], at[1]);
                }
                db.row("MTR_STOP_SEQ", route.get("lineCode"), seq == 1 ? "UP" : "DOWN", k + 1, s.get("code"), String.valueOf(seq),
                        Data.text(end, "name", "EN"), Data.text(end, "name", "TC"), Data.text(end, "name", "SC"));
                if (seq == 1) {
                    db.row("MTR_POLYU_STOPLINE_MAPPING", s.get("id"), s.get("code"), Data.text(s, "name", "EN"), Data.text(s, "name", "TC"),
                            Data.text(s, "name", "SC"), route.get("lineCode"), route.get("lineCode"), route.get("color"), "Y");
                }
            }
        }
        for (Map<String, Object> s : stops.values()) {
            if (!Data.s(s, "type").equals("MTR")) continue;
            for (String l : L) db.row("MTR_STOP_ALIAS", s.get("id"), Data.text(s, "name", l));
        }

        // light rail: routes 6xx by number, stops by their ids, platform 1 onwards, 2 back
        Map<String, Object> lrt = q.data.map("lrt");
        Map<String, Map<String, Object>> lrtStops = new LinkedHashMap<>();
        for (Object o : Json.arr(lrt.get("stops"))) {
            Map<String, Object> s = Json.obj(o);
            lrtStops.put(Data.s(s, "id"), s);
            db.row("TSTOP", s.get("id"), s.get("id"), "LRT", s.get("lat"), s.get("lon"),
                    Data.text(s, "name", "EN"), Data.text(s, "name", "TC"), Data.text(s, "name", "SC"));
            for (String l : L) db.row("PT_STOP_ALIAS", s.get("id"), Data.text(s, "name", l));
        }
        for (Object o : Json.arr(lrt.get("routes"))) {
            Map<String, Object> r = Json.obj(o);
            long id = 6000 + Long.parseLong(Data.s(r, "route"));
            List<Object> ids = Json.arr(r.get("stops"));
            Map<String, Object> first = lrtStops.get(String.valueOf(ids.get(0))), last = lrtStops.get(String.valueOf(ids.get(ids.size() - 1)));
            List<Object> mins = Json.arr(r.get("minutes"));
            Object[] row = new Object[26];
            row[0] = id; row[1] = 1; row[2] = "LRT"; row[3] = 6; row[4] = r.get("route"); row[5] = r.get("route"); row[6] = r.get("route");
            String[] parts = split(Data.s(r, "route"));
            row[7] = parts[0]; row[8] = parts[1]; row[9] = parts[2]; row[10] = 0; row[11] = "";
            for (int k = 0; k < 3; k++) {
                row[12 + k] = Data.text(first, "name", L[k]);
                row[15 + k] = Data.text(last, "name", L[k]);
                row[18 + k] = "";
            }
            row[21] = null; row[22] = mins.get(mins.size() - 1); row[23] = 2; row[24] = 0; row[25] = r.get("color");
            db.row("TROUTE", row);
            for (int seq = 1; seq <= 2; seq++) {
                for (int k = 0; k < ids.size(); k++) {
                    String sid = String.valueOf(ids.get(seq == 1 ? k : ids.size() - 1 - k));
                    Map<String, Object> s = lrtStops.get(sid);
                    db.row("TRSTOP", id, seq, k + 1, sid, Data.text(s, "name", "EN"), Data.text(s, "name", "TC"), Data.text(s, "name", "SC"),
                            null, null, r.get("color"), "Y");
                }
            }
            for (Object sid : ids) for (int p = 1; p <= 2; p++) db.row("LRT_PLATFORM", id, sid, String.valueOf(p));
        }

        // taxi stands of the control points: a stop each, on one taxi "route" per stand kind
        Map<String, Long> kinds = new LinkedHashMap<>();
        String[][] kindNames = {
                {"XHT", "TAXI_XH", "Cross Harbour Taxi Stand", "過海的士站", "过海的士站"},
                {"TXU", "TAXI_URBAN", "Urban Taxi Stand", "市區的士站", "市区的士站"},
                {"TXN", "TAXI_NT", "NT Taxi Stand", "新界的士站", "新界的士站"},
                {"TXB", "TAXI_NT_URBAN", "Urban and NT Taxi Stand", "市區及新界的士站", "市区及新界的士站"},
                {"TXL", "TAXI_LANTAU", "Lantau Taxi Stand", "大嶼山的士站", "大屿山的士站"},
                {"TXF", "TAXI_FLEET", "Taxi Fleet Stand", "的士車隊站", "的士车队站"}};
        int rid = 0;
        List<Object[]> taxiStops = new ArrayList<>();
        for (Map<String, Object> cp : q.data.list("taxi")) {
            rid++;
            for (Object so : Json.arr(cp.get("stations"))) {
                Map<String, Object> st = Json.obj(so);
                for (Object o : Json.arr(st.get("stands"))) {
                    Map<String, Object> s = Json.obj(o);
                    String[] kind = null;
                    for (String[] k : kindNames) if (k[0].equals(Data.s(s, "type"))) kind = k;
                    if (kind == null) continue;
                    db.row("TSTOP", s.get("id"), Data.s(s, "id"), "TAXI", s.get("lat"), s.get("lon"),
                            Data.text(st, "name", "EN"), Data.text(st, "name", "TC"), Data.text(st, "name", "SC"));
                    if (kind[0].equals("XHT")) {
                        db.row("TAXI_STAND_XH", s.get("id"), s.get("id"), s.get("lat"), s.get("lon"), rid, cp.get("id"),
                                Data.text(st, "name", "EN"), Data.text(st, "name", "TC"), Data.text(st, "name", "SC"));
                    } else {
                        taxiStand(q, db, s, st.get("name"), kind, rid, cp.get("id"), st.get("remark"));
                    }
                    if (!kinds.containsKey(kind[0])) {
                        long id = 7000 + kinds.size() + 1;
                        kinds.put(kind[0], id);
                        db.row("TROUTE", id, 1, "TAXI", 7, kind[2], kind[3], kind[4], "", "", "", 0, "",
                                kind[2], kind[3], kind[4], kind[2], kind[3], kind[4], "", "", "", null, 0, 1, 0, "");
                    }
                    taxiStops.add(new Object[] {kinds.get(kind[0]), s, st});
                }
            }
        }
        // an urban stand beside each MTR station (in TAXI_STAND only), so that the stands lie in each region
        int stands = 0;
        for (Map<String, Object> s : stops.values()) {
            if (!Data.s(s, "type").equals("MTR")) continue;
            double[] at = offset(Data.d(s, "lat"), Data.d(s, "lon"), ENTRANCE, 180);
            Map<String, Object> stand = new LinkedHashMap<>(Map.of("id", 9900 + ++stands, "lat", at[0], "lon", at[1]));
            Map<String, Object> name = new LinkedHashMap<>();
            for (String l : L) name.put(l, Data.text(s, "name", l) + (l.equals("EN") ? " Station Taxi Stand" : "站的士站"));
            taxiStand(q, db, stand, name, kindNames[1], 0, s.get("id"), name);
        }
        Map<Long, Integer> taxiSeq = new LinkedHashMap<>();
        for (Object[] t : taxiStops) {
            Map<String, Object> s = Json.obj(t[1]), st = Json.obj(t[2]);
            int n = taxiSeq.merge((Long) t[0], 1, Integer::sum);
            db.row("TRSTOP", t[0], 1, n, s.get("id"), Data.text(st, "name", "EN"), Data.text(st, "name", "TC"), Data.text(st, "name", "SC"),
                    null, null, "", "N");
        }

        estates(q, db, stops, lrtStops);

        // CCTV and the cameras along each route direction
        for (Map<String, Object> c : q.data.list("cctv")) {
            db.row("CCTV", c.get("id"), Data.text(c, "name", "EN"), Data.text(c, "name", "TC"), Data.text(c, "name", "SC"),
                    GetCctv.url(q, c), c.get("lat"), c.get("lon"), c.containsKey("bearing") ? c.get("bearing") : 0);
        }
        for (Map<String, Object> route : q.data.routes()) {
            int n = 0;
            List<String> seen = new ArrayList<>();
            for (Object id : Json.arr(route.get("stops"))) {
                Map<String, Object> s = stops.get(String.valueOf(id));
                for (Map<String, Object> c : q.data.list("cctv")) {
                    if (seen.contains(Data.s(c, "id"))) continue;
                    if (Data.meters(Data.d(s, "lat"), Data.d(s, "lon"), Data.d(c, "lat"), Data.d(c, "lon")) > 300) continue;
                    seen.add(Data.s(c, "id"));
                    db.row("CCTV_ROUTE", ++n, c.get("id"), route.get("id"), route.get("seq"), routeType(Data.s(route, "type")));
                }
            }
        }

        for (Map<String, Object> p : q.data.list("pti")) {
            List<Object> b = Json.arr(p.get("box"));
            double a = ((Number) b.get(0)).doubleValue(), o = ((Number) b.get(1)).doubleValue();
            double c = ((Number) b.get(2)).doubleValue(), d = ((Number) b.get(3)).doubleValue();
            db.row("td_pti", p.get("id"), p.get("mid"), Data.text(p, "name", "EN"), Data.text(p, "name", "TC"), Data.text(p, "name", "SC"),
                    a, c, o, d, (a + c) / 2, (o + d) / 2);
        }

        // each route's HYPERLINK_E/C/S: its RoutePage in that language
        List<Object[]> routes = db.rows("TROUTE");
        for (int i = 0; i < routes.size(); i++) {
            Object[] r = java.util.Arrays.copyOf(routes.get(i), 33);
            for (int k = 0; k < 3; k++) r[27 + k] = RoutePage.link(q, String.valueOf(r[2]), String.valueOf(r[4]), L[k]);
            routes.set(i, r);
        }
        return db;
    }

    /** Metres from an MTR station to its entrances. */
    static final double ENTRANCE = 80;
    /** Residents' services from the terminus by each stop of stops.json; estate stops a light rail feeder calls at. */
    static final int RS_PER_STOP = 56, FEEDER_STOPS = 11;
    /** Metres from a stop to the residents' terminus north of it. */
    static final double HUB = 1200;

    /**
     * The estates around the data set's stops, a rule that gives the database a city's size (the
     * app keeps a file only with more than 1000 routes, stops and route stops and 100 light rail
     * platforms): north of each stop of stops.json (i = 1, 2, ...) lies a residents' terminus
     * (stop 89000 + i, HUB metres away), from which RS_PER_STOP residents' services run (COMPANY_CODE
     * RS, ROUTE_TYPE 8) "NR" 2001 onwards, route id 80000 + n, each to an estate stop (90000 + n)
     * 400 + 10k metres from the terminus at bearing k * 360 / RS_PER_STOP, and back (ROUTE_SEQ 2);
     * estateLine gives their timetable. District HKI south of 22.29, KLN south of 22.34, else NT.
     * Each light rail stop (j = 1, 2, ...) is the end of feeder route 700 + j (id 6700 + j) from
     * FEEDER_STOPS estate stops ("L" + 100j + k) 150 metres apart due north of it, platforms 1 and
     * 2 as the other routes.
     */
    static void estates(Request q, Sqlite db, Map<String, Map<String, Object>> stops, Map<String, Map<String, Object>> lrtStops) {
        int i = 0;
        for (Map<String, Object> s : stops.values()) {
            i++;
            double[] hub = offset(Data.d(s, "lat"), Data.d(s, "lon"), HUB, 0);
            String[] hubName = new String[3];
            for (int l = 0; l < 3; l++) hubName[l] = Data.text(s, "name", L[l]) + (L[l].equals("EN") ? " Residents' Terminus" : L[l].equals("TC") ? "居民巴士總站" : "居民巴士总站");
            db.row("TSTOP", 89000 + i, String.valueOf(89000 + i), "RS", hub[0], hub[1], hubName[0], hubName[1], hubName[2]);
            for (int k = 1; k <= RS_PER_STOP; k++) {
                int n = (i - 1) * RS_PER_STOP + k;
                Map<String, Object> line = estateLine(q, String.valueOf(80000 + n));
                double[] at = {Data.d(line, "lat"), Data.d(line, "lon")};
                String[] estate = new String[3];
                for (int l = 0; l < 3; l++) {
                    estate[l] = L[l].equals("EN") ? Data.text(s, "name", "EN") + " Estate " + k : Data.text(s, "name", L[l]) + "屋苑" + k;
                }
                db.row("TSTOP", 90000 + n, String.valueOf(90000 + n), "RS", at[0], at[1], estate[0], estate[1], estate[2]);
                String district = hub[0] < 22.29 ? "HKI" : hub[0] < 22.34 ? "KLN" : "NT";
                db.row("TROUTE", 80000 + n, 1, "RS", 8, line.get("route"), line.get("route"), line.get("route"), "NR", String.valueOf(2000 + n), "", 0,
                        district, estate[0], estate[1], estate[2], hubName[0], hubName[1], hubName[2],
                        fare(8.0, "EN"), fare(8.0, "TC"), fare(8.0, "SC"), 8.0, Json.arr(line.get("minutes")).get(1), 2, 0, "");
                for (int seq = 1; seq <= 2; seq++) {
                    for (int p = 0; p < 2; p++) {
                        boolean atEstate = (p == 0) == (seq == 1);
                        String[] name = atEstate ? estate : hubName;
                        db.row("TRSTOP", 80000 + n, seq, p + 1, atEstate ? 90000 + n : 89000 + i, name[0], name[1], name[2], null, null, "", "Y");
                    }
                }
            }
        }
        int j = 0;
        for (Map<String, Object> s : lrtStops.values()) {
            j++;
            long route = 6700 + j;
            List<Object[]> calls = new ArrayList<>();
            for (int k = FEEDER_STOPS; k >= 1; k--) {
                double[] at = offset(Data.d(s, "lat"), Data.d(s, "lon"), 150.0 * k, 0);
                String id = "L" + (100 * j + k);
                String[] name = new String[3];
                for (int l = 0; l < 3; l++) name[l] = Data.text(s, "name", L[l]) + (L[l].equals("EN") ? " North " + k : "北" + k);
                db.row("TSTOP", id, id, "LRT", at[0], at[1], name[0], name[1], name[2]);
                calls.add(new Object[] {id, name[0], name[1], name[2]});
            }
            calls.add(new Object[] {s.get("id"), Data.text(s, "name", "EN"), Data.text(s, "name", "TC"), Data.text(s, "name", "SC")});
            Object[] first = calls.get(0);
            String number = String.valueOf(700 + j);
            db.row("TROUTE", route, 1, "LRT", 6, number, number, number, "", number, "", 0, "",
                    first[1], first[2], first[3], Data.text(s, "name", "EN"), Data.text(s, "name", "TC"), Data.text(s, "name", "SC"),
                    "", "", "", null, 2 * FEEDER_STOPS, 2, 0, "7CB342");
            for (int seq = 1; seq <= 2; seq++) {
                for (int k = 0; k < calls.size(); k++) {
                    Object[] c = calls.get(seq == 1 ? k : calls.size() - 1 - k);
                    db.row("TRSTOP", route, seq, k + 1, c[0], c[1], c[2], c[3], null, null, "7CB342", "Y");
                }
            }
            for (Object[] c : calls) for (int p = 1; p <= 2; p++) db.row("LRT_PLATFORM", route, c[0], String.valueOf(p));
        }
    }

    /**
     * Residents' service routeId of estates() (80000 + n) as a line of lines.json, or null: stops
     * [estate stop, terminus], a minute per 250 metres plus 2, every 30 minutes from 06:30 to 21:30;
     * "lat"/"lon" the estate stop.
     */
    public static Map<String, Object> estateLine(Request q, String routeId) {
        int n;
        try {
            n = Integer.parseInt(routeId) - 80000;
        } catch (NumberFormatException e) {
            return null;
        }
        List<Map<String, Object>> stops = q.data.list("stops");
        if (n < 1 || n > stops.size() * RS_PER_STOP) return null;
        int i = (n - 1) / RS_PER_STOP + 1, k = (n - 1) % RS_PER_STOP + 1;
        Map<String, Object> s = stops.get(i - 1);
        double[] hub = offset(Data.d(s, "lat"), Data.d(s, "lon"), HUB, 0);
        int meters = 400 + 10 * k;
        double[] at = offset(hub[0], hub[1], meters, k * 360.0 / RS_PER_STOP);
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("id", 80000 + n);
        line.put("company", "RS");
        line.put("type", "RS");
        line.put("route", "NR" + (2000 + n));
        line.put("stops", new ArrayList<Object>(List.of(90000 + n, 89000 + i)));
        line.put("minutes", new ArrayList<Object>(List.of(0, 2 + meters / 250)));
        line.put("first", "06:30");
        line.put("last", "21:30");
        line.put("headway", 30);
        line.put("lat", at[0]);
        line.put("lon", at[1]);
        return line;
    }

    /** Residents' service routeId of estates() in direction dir ("1" to the terminus, "2" back), as Data.route gives a line's, or null. */
    public static Map<String, Object> estateRoute(Request q, String routeId, String dir) {
        Map<String, Object> line = estateLine(q, routeId);
        if (line == null || dir.equals("1")) return line;
        List<Object> stops = Json.arr(line.get("stops")), mins = Json.arr(line.get("minutes"));
        line.put("stops", new ArrayList<Object>(List.of(stops.get(1), stops.get(0))));
        line.put("minutes", new ArrayList<Object>(List.of(0, mins.get(1))));
        return line;
    }

    /** The point metres from (lat, lon) at bearing degrees (0 north, 90 east). */
    static double[] offset(double lat, double lon, double meters, double bearing) {
        double b = Math.toRadians(bearing), dLat = meters * Math.cos(b) / 111320.0;
        double dLon = meters * Math.sin(b) / (111320.0 * Math.cos(Math.toRadians(lat)));
        return new double[] {Math.round((lat + dLat) * 1e6) / 1e6, Math.round((lon + dLon) * 1e6) / 1e6};
    }

    /** "104" -> ("", "104", ""); "A41P" -> ("A", "41", "P"); "SF1" -> ("SF", "1", ""). */
    static String[] split(String route) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^([A-Za-z]*)([0-9]*)(.*)$").matcher(route);
        if (!m.matches()) return new String[] {"", route, ""};
        return new String[] {m.group(1), m.group(2), m.group(3)};
    }

    /** The taxi page's regions (rid2): the code's tabs take 1, 2, 3 and 5, in this order. */
    static final Object[][] TAXI_REGIONS = {{1, "Hong Kong Island", "香港島", "香港岛"}, {2, "Kowloon", "九龍", "九龙"},
            {3, "New Territories", "新界", "新界"}, {5, "Shenzhen Bay", "深圳灣", "深圳湾"}};

    /**
     * A TAXI_STAND row. Its region (rid2) by place: the Shenzhen Bay port area across Deep Bay,
     * Hong Kong Island south of the harbour (22.29), Kowloon south of 22.34 and east of 114.13, else
     * the New Territories. Its district (did2): the cycling data's district box it lies in, named by
     * that box, else the control point (cp) named by its station's remark (a station stand: its name).
     */
    static void taxiStand(Request q, Sqlite db, Map<String, Object> s, Object name, String[] kind, int rid, Object cp, Object remark) {
        double lat = Data.d(s, "lat"), lon = Data.d(s, "lon");
        Object[] r = TAXI_REGIONS[lat > 22.48 && lon < 113.96 ? 3 : lon > 114.1 && lat < 22.29 ? 0 : lon > 114.13 && lat < 22.34 ? 1 : 2];
        Object did = cp;
        Map<String, Object> dn = Json.obj(remark);
        String box = district(q, s);
        for (Object o : Json.arr(q.data.map("cycling").get("districts"))) {
            if (Data.s(Json.obj(o), "id").equals(box)) { did = box; dn = Json.obj(Json.obj(o).get("name")); }
        }
        Map<String, Object> nm = Json.obj(name);
        db.row("TAXI_STAND", s.get("id"), s.get("id"), lat, lon, rid, cp, nm.get("EN"), nm.get("TC"), nm.get("SC"),
                kind[1], kind[2], kind[3], kind[4], r[0], did, r[1], r[2], r[3], dn.get("EN"), dn.get("TC"), dn.get("SC"));
    }

    /**
     * A line's DISTRICT (the route information tabs): a ferry across the harbour (its piers in two
     * regions) INNER, else OUTLYING; another line the region of its first stop, as the estates'.
     */
    static String region(Map<String, Object> s) {
        return Data.d(s, "lat") < 22.29 ? "HKI" : Data.d(s, "lat") < 22.34 ? "KLN" : "NT";
    }

    /** The district (cycling.json districts) holding the stop, or "". */
    static String district(Request q, Map<String, Object> s) {
        for (Object o : Json.arr(q.data.map("cycling").get("districts"))) {
            Map<String, Object> b = Json.obj(o);
            if (Data.d(s, "lat") <= Data.d(b, "left_top_lat") && Data.d(s, "lat") >= Data.d(b, "bottom_right_lat")
                    && Data.d(s, "lon") >= Data.d(b, "left_top_lon") && Data.d(s, "lon") <= Data.d(b, "bottom_right_lon")) return Data.s(b, "id");
        }
        return "";
    }

    static String fare(double fare, String lang) {
        String f = String.format("$%.1f", fare);
        return lang.equals("EN") ? "Full fare " + f : (lang.equals("SC") ? "全程收费 " : "全程收費 ") + f;
    }
}
