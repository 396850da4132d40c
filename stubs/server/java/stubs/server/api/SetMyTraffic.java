// Stands in for EMAPI setMyTraffic (push token and My News subscriptions): token, lang, p and
// mynews [{type, code, aux}] are kept in memory by token (the latest upload wins). MultiCallback's
// last branch counts any non-empty answer as success; this one says what was stored.
package stubs.server.api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import stubs.server.Api;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class SetMyTraffic implements Api {
    public static final Map<String, Map<String, Object>> SUBSCRIBERS = new ConcurrentHashMap<>();

    public String name() { return "setMyTraffic"; }

    public Object answer(Request q) throws Refusal {
        String token = q.str("token");
        List<Object> news = q.has("mynews") ? q.list("mynews") : List.of();
        Map<String, Object> old = SUBSCRIBERS.put(token, Json.of("lang", q.lang(), "p", q.opt("p", ""), "mynews", news,
                "time", q.now().toLocalDateTime().withNano(0).toString()));
        return Json.of("result", "OK", "token", token, "lang", q.lang(), "subscriptions", news.size(), "new", old == null);
    }
}
