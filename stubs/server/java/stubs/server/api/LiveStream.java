// Stands in for the webcast's live streams (HLS): live/<code>/playlist.m3u8 for a location of
// webcasts.json lists the last three 2-second segments by the clock (the media sequence is the
// seconds of the day / 2), and live/<code>/seg<n>.ts answers a segment of MPEG-TS null packets (a
// stream with no pictures). An unknown location or file: 404.
package stubs.server.api;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class LiveStream implements Api {
    private static final Pattern FILE = Pattern.compile("live/([a-z]+)/(playlist\\.m3u8|seg([0-9]+)\\.ts)");

    public String name() { return "/live/"; }

    public Object answer(Request q) throws Refusal {
        Matcher m = FILE.matcher(q.path);
        if (!m.matches() || !known(q, m.group(1))) return Answer.notFound();
        if (m.group(3) != null) {
            byte[] ts = new byte[188 * 32];
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47;
                ts[i + 1] = 0x1F;
                ts[i + 2] = (byte) 0xFF;
                ts[i + 3] = 0x10;
            }
            return Answer.of("video/mp2t", ts);
        }
        long seq = q.now().toLocalTime().toSecondOfDay() / 2;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
        for (long n = seq; n < seq + 3; n++) b.append("#EXTINF:2.0,\nseg").append(n).append(".ts\n");
        return Answer.of("application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean known(Request q, String code) {
        for (Object o : Json.arr(q.data.map("webcasts").get("locations"))) if (code.equals(Json.obj(o).get("id"))) return true;
        return false;
    }
}
