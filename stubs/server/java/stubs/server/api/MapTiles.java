// Stands in for the map tile servers: map/{land|gray|satellite}/{z}/{x}/{y}.png (the templates
// that the native stand-in's getLandMap, getLandGrayMap and getLandSatelliteMap return) and the
// legacy map/jpg/{SDS|HDS}/HK{lang}{z}/{x}-{y}.jpg. Each tile is drawn from the data set.
package stubs.server.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Tiles;

public class MapTiles implements Api {
    private static final Pattern TILE = Pattern.compile("map/(land|gray|satellite)/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final Pattern LEGACY = Pattern.compile("map/jpg/(SDS|HDS)/HK(EN|TC|SC)(\\d+)/(\\d+)-(\\d+)\\.jpg");

    public String name() { return "/map/"; }

    public Object answer(Request q) throws Refusal {
        Matcher m = TILE.matcher(q.path);
        if (m.matches()) return tile(q, m.group(1), m.group(2), m.group(3), m.group(4), "png");
        m = LEGACY.matcher(q.path);
        if (m.matches()) return tile(q, "land", m.group(3), m.group(4), m.group(5), "jpg");
        return Answer.notFound();
    }

    private static Answer tile(Request q, String style, String zs, String xs, String ys, String format) {
        int z = Integer.parseInt(zs);
        if (z > 22) return Answer.notFound();
        long n = 1L << z, x = Long.parseLong(xs), y = Long.parseLong(ys);
        if (x >= n || y >= n) return Answer.notFound();
        return Answer.of("image/" + (format.equals("jpg") ? "jpeg" : "png"),
                Tiles.draw(q.data, style, z, (int) x, (int) y, format));
    }
}
