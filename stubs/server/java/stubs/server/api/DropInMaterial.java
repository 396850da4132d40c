// Stands in for the drop-in module's material server (MATERIAL_BASE_URL; here under material/):
// <theme>/category/category.json, the category tree of dropin.json for any theme (the module's
// CategoryRemoteApi.getCategoryTrees), and the category icons and markers
// <theme>/{icon,icon_ph,marker}/<category>.svg and <theme>/common/<name>.svg|png that Urls.kt
// names: a small SVG (a disc with the category's initial; grey for icon_ph) or Tiles' PNG icon.
// A category not in the tree and not "common" is not found (the module then takes default/).
package stubs.server.api;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Tiles;

public class DropInMaterial implements Api {
    public String name() { return "/material/"; }

    public Object answer(Request q) throws Refusal {
        String[] p = q.path.substring("material/".length()).split("/");
        if (p.length == 3 && p[1].equals("category") && p[2].equals("category.json")) {
            return DropIn.ok(DropInCategories.tree(DropIn.data(q).get("categories")));
        }
        if (p.length != 3) return Answer.notFound();
        String file = p[2];
        if (p[1].equals("common")) {
            if (file.endsWith(".png")) return Answer.of("image/png", Tiles.icon("dropin/" + file, 64));
            if (file.endsWith(".svg")) return svg(file.substring(0, file.length() - 4), "#607D8B");
            return Answer.notFound();
        }
        if (!file.endsWith(".svg") || !(p[1].equals("icon") || p[1].equals("icon_ph") || p[1].equals("marker"))) return Answer.notFound();
        String category = file.substring(0, file.length() - 4);
        if (!known(DropIn.data(q).get("categories"), category, "")) return Answer.notFound();
        return svg(category, p[1].equals("icon_ph") ? "#9E9E9E" : p[1].equals("marker") ? "#E53935" : "#1E88E5");
    }

    /** Whether category ("a" or "a.b") is a node of the tree. */
    private static boolean known(Object nodes, String category, String prefix) {
        if (nodes == null) return false;
        for (Object o : Json.arr(nodes)) {
            Map<String, Object> n = Json.obj(o);
            String path = prefix + n.get("category");
            if (path.equals(category) || known(n.get("child"), category, path + ".")) return true;
        }
        return false;
    }

    private static Answer svg(String name, String colour) {
        String last = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : name;
        String letter = last.isEmpty() ? "?" : last.substring(0, 1).toUpperCase();
        String s = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\" viewBox=\"0 0 48 48\">"
                + "<circle cx=\"24\" cy=\"24\" r=\"22\" fill=\"" + colour + "\"/>"
                + "<text x=\"24\" y=\"31\" font-size=\"20\" text-anchor=\"middle\" fill=\"#FFFFFF\">" + letter + "</text></svg>";
        return Answer.of("image/svg+xml", s.getBytes(StandardCharsets.UTF_8));
    }
}
