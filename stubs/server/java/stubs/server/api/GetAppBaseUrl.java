// Stands in for EMAPI getAppBaseUrl: the servers the app should use (transport.CallbackLambda
// mode 7 reads baseUrl, adUrl, adImgUrl, deeplinkUrl, locLogUrl, mapUrl and stagingUrl, each
// without its trailing "/"). All of them are this server.
package stubs.server.api;

import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetAppBaseUrl implements Api {
    public String name() { return "getAppBaseUrl"; }

    public Object answer(Request q) throws Refusal {
        String b = q.base.substring(0, q.base.length() - 1);
        return Json.of("baseUrl", b, "adUrl", b + "/et", "adImgUrl", b + "/et/img", "deeplinkUrl", b + "/deeplink",
                "locLogUrl", b + "/loclog", "mapUrl", b + "/map", "stagingUrl", b);
    }
}
