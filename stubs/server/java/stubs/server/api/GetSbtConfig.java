// Stands in for EMAPI getSbtConfig: the SBT web app's entry of getWebAppConfig (SBT_CONFIG of
// config.json webApps). MultiCallback 5 reads urlConfig {url, urlFailover, timeout}.
package stubs.server.api;

import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetSbtConfig extends GetWebAppConfig {
    @Override
    public String name() { return "getSbtConfig"; }

    @Override
    public Object answer(Request q) throws Refusal { return Json.obj(super.answer(q)).get("SBT_CONFIG"); }
}
