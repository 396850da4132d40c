// Stands in for EMAPI getAppBaseUrl: the servers the app should use (transport.CallbackLambda
// mode 7 reads baseUrl, adUrl, adImgUrl, deeplinkUrl, locLogUrl, mapUrl and stagingUrl, each
// without its trailing "/"). All of them are this server: the app puts its own paths after adUrl,
// adImgUrl and locLogUrl (et/getoption.php, et/getImage.php, EMAPI postLocLog, et/view_loc_log.php).
package stubs.server.api;

import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetAppBaseUrl implements Api {
    public String name() { return "getAppBaseUrl"; }

    public Object answer(Request q) throws Refusal {
        String b = q.base.substring(0, q.base.length() - 1);
        return Json.of("baseUrl", b, "adUrl", b, "adImgUrl", b, "deeplinkUrl", b + "/deeplink",
                "locLogUrl", b, "mapUrl", b + "/map", "stagingUrl", b);
    }
}
