// Stands in for the CCTV image server (<base>cctv/encoder/<ID>.JPG?token=..., the URL of the
// CCTV lists): a picture drawn for a camera of cctv.json, unknown cameras are not found.
package stubs.server.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Tiles;

public class CctvImages implements Api {
    private static final Pattern IMAGE = Pattern.compile("cctv/encoder/([A-Za-z0-9_]+)\\.(?i:jpg|png)");

    public String name() { return "/cctv/"; }

    public Object answer(Request q) throws Refusal {
        Matcher m = IMAGE.matcher(q.path);
        if (!m.matches() || q.data.byId("cctv", m.group(1)) == null) return Answer.notFound();
        // a new picture every minute, as the cameras refresh
        return Answer.of("image/png", Tiles.icon("cctv/" + m.group(1) + "/" + q.now().toLocalTime().withSecond(0).withNano(0), 320));
    }
}
