// Stands in for EMAPI getControlPointListConfig: the control point web app's entry of
// getWebAppConfig (CPT_WEBAPP_CONFIG of config.json webApps). MultiCallback 6 reads homeList {url,
// url2, url2Failover, timeout}.
package stubs.server.api;

import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetControlPointListConfig extends GetWebAppConfig {
    @Override
    public String name() { return "getControlPointListConfig"; }

    @Override
    public Object answer(Request q) throws Refusal { return Json.obj(super.answer(q)).get("CPT_WEBAPP_CONFIG"); }
}
