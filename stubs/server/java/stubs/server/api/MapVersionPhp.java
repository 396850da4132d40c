// Stands in for the PHP page et/mapversion.php (MainActivityTask 8): the version of the map data
// (config.json version.map, a yyyy-MM-dd date the app compares as text with mapLastUpdateStr and,
// when newer, drops its cached map folders), as plain text.
package stubs.server.api;

import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class MapVersionPhp implements Api {
    public String name() { return "/et/mapversion.php"; }

    public Object answer(Request q) throws Refusal {
        String v = Data.s(Json.obj(q.data.map("config").get("version")), "map");
        if (v.isEmpty()) throw Refusal.noResult();
        return v;
    }
}
