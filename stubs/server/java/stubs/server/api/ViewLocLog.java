// Stands in for the PHP page et/view_loc_log.php?uid=: the location log rows posted for uid
// (postLocLog), newest first, as an HTML table.
package stubs.server.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Request;

public class ViewLocLog implements Api {
    public String name() { return "/et/view_loc_log.php"; }

    public Object answer(Request q) throws Refusal {
        String uid = q.str("uid");
        List<Map<String, Object>> rows;
        synchronized (PostLocLog.LOGS) {
            rows = new ArrayList<>(PostLocLog.LOGS.getOrDefault(uid, List.of()));
        }
        Collections.reverse(rows);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>")
                .append(EtrafficNotice.esc(uid)).append(" (").append(rows.size()).append(")</h3><table border=\"1\">")
                .append("<tr><th>time</th><th>lat</th><th>lon</th><th>accuracy</th><th>background</th></tr>");
        for (Map<String, Object> r : rows) {
            b.append("<tr>");
            for (String k : new String[] {"time", "lat", "lon", "accuracy", "background"}) {
                b.append("<td>").append(EtrafficNotice.esc(String.valueOf(r.get(k)))).append("</td>");
            }
            b.append("</tr>");
        }
        return Answer.html(b.append("</table></body></html>").toString());
    }
}
