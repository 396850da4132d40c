// Stands in for the PHP page getappid.php: it hands the device an app id, as plain text
// (ActivityCallback case 14 stores the body as Main.appId). The id is derived from what the
// device posts, so the same device gets the same id and another device another one.
package stubs.server.api;

import java.util.Map;
import java.util.TreeMap;
import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Token;

public class GetAppIdPhp implements Api {
    public String name() { return "/getappid.php"; }

    public Object answer(Request q) throws Refusal {
        if (q.param.isEmpty()) throw new Refusal("Missing parameter");
        Map<String, Object> sorted = new TreeMap<>(q.param);
        return "app" + Token.of("appid " + sorted).substring(0, 16);
    }
}
