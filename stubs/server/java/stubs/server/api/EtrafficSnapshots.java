// Stands in for EMAPI etraffic_api_get_snapshots (mode 18_districts): the cameras of cctv.json by
// region (KLN Kowloon, HK Hong Kong Island) and district (the district boxes of cycling.json, else
// "Other"). SnapshotResponseHandler kind 1 reads [{region_id, region_name, districts [{district_id,
// district_name, cctvList [{key, description, lat, lng, url}]}]}].
package stubs.server.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class EtrafficSnapshots implements Api {
    private static final Map<String, String[]> REGIONS = Map.of(
            "KLN", new String[] {"Kowloon", "九龍", "九龙"}, "HK", new String[] {"Hong Kong Island", "香港島", "香港岛"});

    public String name() { return "etraffic_api_get_snapshots"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        int l = lang.equals("EN") ? 0 : lang.equals("TC") ? 1 : 2;
        Map<String, Map<String, List<Object>>> regions = new LinkedHashMap<>();
        Map<String, String> districtNames = new LinkedHashMap<>();
        for (Map<String, Object> c : q.data.list("cctv")) {
            String did = "OTHER", dname = lang.equals("EN") ? "Other" : "其他";
            for (Object o : Json.arr(q.data.map("cycling").get("districts"))) {
                Map<String, Object> d = Json.obj(o);
                double lat = Data.d(c, "lat"), lon = Data.d(c, "lon");
                if (lat <= Data.d(d, "left_top_lat") && lat >= Data.d(d, "bottom_right_lat")
                        && lon >= Data.d(d, "left_top_lon") && lon <= Data.d(d, "bottom_right_lon")) {
                    did = Data.s(d, "id");
                    dname = Data.text(d, "name", lang);
                }
            }
            districtNames.put(did, dname);
            regions.computeIfAbsent(Data.s(c, "region"), k -> new LinkedHashMap<>()).computeIfAbsent(did, k -> new ArrayList<>())
                    .add(Json.of("key", c.get("id"), "description", Data.text(c, "name", lang),
                            "lat", c.get("lat"), "lng", c.get("lon"), "url", GetCctv.url(q, c)));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<Object>>> r : regions.entrySet()) {
            List<Object> districts = new ArrayList<>();
            for (Map.Entry<String, List<Object>> d : r.getValue().entrySet()) {
                districts.add(Json.of("district_id", d.getKey(), "district_name", districtNames.get(d.getKey()), "cctvList", d.getValue()));
            }
            String[] name = REGIONS.getOrDefault(r.getKey(), new String[] {r.getKey(), r.getKey(), r.getKey()});
            out.add(Json.of("region_id", r.getKey(), "region_name", name[l], "districts", districts));
        }
        return out;
    }
}
