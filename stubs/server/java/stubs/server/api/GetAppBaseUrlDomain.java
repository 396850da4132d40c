// Stands in for EMAPI getAppBaseUrlDomain: the API domain (BaseUrlDomainCallback reads "domain",
// without its trailing "/"). It is this server.
package stubs.server.api;

import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetAppBaseUrlDomain implements Api {
    public String name() { return "getAppBaseUrlDomain"; }

    public Object answer(Request q) throws Refusal {
        return Json.of("domain", q.base.substring(0, q.base.length() - 1));
    }
}
