// Stands in for EMAPI checkVersion: whether to ask for an update (VersionCheckLambda reads
// isShowPopup, isForceUpdate, popupTitle, popupMsg, showPopupInterval, popupBtnContStr and
// popupBtnUpdateStr). Computed from the version the app sends against the data's latest and
// minimum versions.
package stubs.server.api;

import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class CheckVersion implements Api {
    public String name() { return "checkVersion"; }

    public Object answer(Request q) throws Refusal {
        // The installed build's version code (version2, on every EMAPI call's address), else the
        // body's version.
        Object sent = q.query.get("version2");
        if (sent == null) sent = q.json.get("version");
        if (sent == null && q.has("version")) sent = q.raw("version");
        if (sent == null) throw new Refusal("Missing parameter: version");
        long version;
        try {
            version = (long) Double.parseDouble(String.valueOf(sent));
        } catch (NumberFormatException e) {
            throw new Refusal("Invalid parameter: version");
        }
        Map<String, Object> v = Json.obj(q.data.map("config").get("version"));
        long latest = ((Number) v.get("latest")).longValue();
        String lang = q.lang();
        return Json.of(
                "isShowPopup", String.valueOf(version < latest),
                "isForceUpdate", String.valueOf(version < ((Number) v.get("minimum")).longValue()),
                "popupTitle", Data.text(v, "title", lang),
                "popupMsg", String.format(Data.text(v, "message", lang), latest),
                "showPopupInterval", v.get("popupInterval"),
                "popupBtnContStr", Data.text(v, "continue", lang),
                "popupBtnUpdateStr", Data.text(v, "update", lang));
    }
}
