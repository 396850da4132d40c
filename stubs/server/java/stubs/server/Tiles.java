// Stands in for the map tile servers (the URLs that getLandMap, getLandGrayMap and
// getLandSatelliteMap give, and the legacy map/jpg tiles): draws a 256-pixel Web Mercator tile
// of the data set on the fly — the lines in their colours, the stops and the car parks.
package stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class Tiles {
    private Tiles() {}

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** style: land, gray or satellite; format: png or jpg. */
    public static byte[] draw(Data data, String style, int z, int x, int y, String format) {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boolean gray = style.equals("gray"), sat = style.equals("satellite");
        g.setColor(sat ? new Color(0x3B5B3A) : gray ? new Color(0xEEEEEE) : new Color(0xF2EFE9));
        g.fillRect(0, 0, 256, 256);
        g.setColor(sat ? new Color(0x4F704D) : new Color(0xDDDDDD));
        g.drawRect(0, 0, 255, 255);
        double scale = 256 * Math.pow(2, z);
        g.setStroke(new BasicStroke(z >= 14 ? 4f : 2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (Map<String, Object> line : data.list("lines")) {
            Color c = new Color(Integer.parseInt(Data.s(line, "color"), 16));
            g.setColor(gray ? grayOf(c) : c);
            List<Object> stops = Json.arr(line.get("stops"));
            int[] prev = null;
            for (Object id : stops) {
                Map<String, Object> s = data.byId("stops", String.valueOf(id));
                int[] p = pixel(Data.d(s, "lat"), Data.d(s, "lon"), scale, x, y);
                if (prev != null) g.drawLine(prev[0], prev[1], p[0], p[1]);
                prev = p;
            }
        }
        int r = z >= 15 ? 5 : 3;
        for (Map<String, Object> s : data.list("stops")) {
            int[] p = pixel(Data.d(s, "lat"), Data.d(s, "lon"), scale, x, y);
            g.setColor(Color.WHITE);
            g.fillOval(p[0] - r, p[1] - r, 2 * r, 2 * r);
            g.setColor(Color.DARK_GRAY);
            g.drawOval(p[0] - r, p[1] - r, 2 * r, 2 * r);
        }
        g.setColor(gray ? Color.GRAY : new Color(0x1565C0));
        for (Map<String, Object> c : data.list("carparks")) {
            int[] p = pixel(Data.d(c, "lat"), Data.d(c, "lon"), scale, x, y);
            g.fillRect(p[0] - r, p[1] - r, 2 * r, 2 * r);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A square icon in a colour of its own (shortcut and marker images). */
    public static byte[] icon(String key, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x808080 | (key.hashCode() & 0x7F7F7F)));
        g.fillOval(2, 2, size - 4, size - 4);
        g.setColor(Color.WHITE);
        g.fillOval(size / 3, size / 3, size / 3, size / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Color grayOf(Color c) {
        int v = (c.getRed() * 30 + c.getGreen() * 59 + c.getBlue() * 11) / 100;
        return new Color(v, v, v);
    }

    private static int[] pixel(double lat, double lon, double scale, int x, int y) {
        double px = (lon + 180) / 360 * scale;
        double s = Math.sin(Math.toRadians(lat));
        double py = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
        return new int[] {(int) Math.round(px - x * 256.0), (int) Math.round(py - y * 256.0)};
    }
}
