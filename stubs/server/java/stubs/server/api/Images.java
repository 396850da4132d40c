// Stands in for the image server of the shortcut and function icons (img/shortcut/<id>.png, the
// imageUrl of getDynamicAppShortcut): a small PNG drawn for the id asked for.
package stubs.server.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Tiles;

public class Images implements Api {
    private static final Pattern ICON = Pattern.compile("img/([A-Za-z0-9_]+)/([A-Za-z0-9_.-]+)\\.png");

    public String name() { return "/img/"; }

    public Object answer(Request q) throws Refusal {
        Matcher m = ICON.matcher(q.path);
        if (!m.matches()) return Answer.notFound();
        return Answer.of("image/png", Tiles.icon(m.group(1) + "/" + m.group(2), 96));
    }
}
