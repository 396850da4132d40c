// Stands in for the legacy PHP page batchGeocodeConvert.php?input=<id>,<easting>:<northing>-...
// (GalbefenActivity: the saved places of the old regular mode still in Hong Kong 1980 Grid): each
// place's WGS84 position, "id||lon||lat|*|" per place. The grid is turned into HK80 latitude and
// longitude by the Transverse Mercator formulas of the HK 1980 Grid (Hayford ellipsoid, origin
// 22°18'43.68"N 114°10'42.80"E at 836694.05 E 819069.80 N, scale 1), then shifted to WGS84 by the
// usual -5.5" latitude and +8.8" longitude.
package stubs.server.api;

import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Request;

public class BatchGeocodeConvert implements Api {
    private static final double A = 6378388.0, E2 = 6.722670022e-3;
    private static final double E0 = 836694.05, N0 = 819069.80, M0 = 2468395.723;
    private static final double LON0 = Math.toRadians(114 + 10 / 60.0 + 42.80 / 3600.0);

    public String name() { return "/batchGeocodeConvert.php"; }

    public Object answer(Request q) throws Refusal {
        StringBuilder out = new StringBuilder();
        for (String item : q.str("input").split("-")) {
            if (item.isEmpty()) continue;
            String[] idGrid = item.split(",", 2);
            String[] en = idGrid.length == 2 ? idGrid[1].split(":") : new String[0];
            if (en.length != 2) throw new Refusal("Invalid parameter: input");
            double e, n;
            try {
                e = Double.parseDouble(en[0]);
                n = Double.parseDouble(en[1]);
            } catch (NumberFormatException x) {
                throw new Refusal("Invalid parameter: input");
            }
            double[] lonLat = toWgs84(e, n);
            out.append(idGrid[0]).append("||").append(lonLat[0]).append("||").append(lonLat[1]).append("|*|");
        }
        return out.toString();
    }

    /** {lon, lat} in WGS84 degrees of a HK 1980 Grid point. */
    static double[] toWgs84(double e, double n) {
        double a0 = 1 - E2 / 4 - 3 * E2 * E2 / 64, a2 = 3.0 / 8 * (E2 + E2 * E2 / 4), a4 = 15.0 / 256 * E2 * E2;
        double m = n - N0 + M0;
        // the latitude whose meridian distance is m (Newton's method)
        double phi = m / (a0 * A);
        for (int i = 0; i < 10; i++) {
            double f = A * (a0 * phi - a2 * Math.sin(2 * phi) + a4 * Math.sin(4 * phi)) - m;
            double df = A * (a0 - a2 * 2 * Math.cos(2 * phi) + a4 * 4 * Math.cos(4 * phi));
            phi -= f / df;
        }
        double s = Math.sin(phi), t = Math.tan(phi);
        double nu = A / Math.sqrt(1 - E2 * s * s);
        double rho = A * (1 - E2) / Math.pow(1 - E2 * s * s, 1.5);
        double psi = nu / rho, de = e - E0;
        double lat = phi - t / rho * de * de / (2 * nu);
        double lon = LON0 + de / (nu * Math.cos(phi)) - Math.pow(de, 3) / (6 * Math.pow(nu, 3) * Math.cos(phi)) * (psi + 2 * t * t);
        return new double[] { Math.toDegrees(lon) + 8.8 / 3600, Math.toDegrees(lat) - 5.5 / 3600 };
    }
}
