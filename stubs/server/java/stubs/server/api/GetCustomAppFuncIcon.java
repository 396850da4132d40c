// Stands in for EMAPI getCustomAppFuncIcon: the server's own titles and icons for the app's
// functions, one per enabled shortcut of config.json. ActivityCallback case 7 reads imgBaseUrl
// (this server's img/func/) and iconConfigs [{funcId, titleEn/Tc/Sc, imageEn/Tc/Sc}]; the dialog
// joins imgBaseUrl and the image name, and Images draws it.
package stubs.server.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetCustomAppFuncIcon implements Api {
    public String name() { return "getCustomAppFuncIcon"; }

    public Object answer(Request q) throws Refusal {
        List<Object> icons = new ArrayList<>();
        for (Object o : Json.arr(q.data.map("config").get("shortcuts"))) {
            Map<String, Object> s = Json.obj(o);
            if (!"Y".equals(s.get("enabled"))) continue;
            String id = Data.s(s, "id");
            icons.add(Json.of("funcId", id,
                    "titleEn", Data.text(s, "title", "EN"), "titleTc", Data.text(s, "title", "TC"), "titleSc", Data.text(s, "title", "SC"),
                    "imageEn", id + "_en.png", "imageTc", id + "_tc.png", "imageSc", id + "_sc.png"));
        }
        return Json.of("imgBaseUrl", q.base + "img/func/", "iconConfigs", icons);
    }
}
