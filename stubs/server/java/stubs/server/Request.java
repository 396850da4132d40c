// Stands in for nothing of the app: what a handler of the stub server gets from one request —
// the query, the body and the request's parameters ("param" of an EMAPI body, or the query and
// form fields of a PHP page), with helpers that refuse a missing or malformed parameter.
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {
    public static final ZoneId ZONE = ZoneId.of("Asia/Hong_Kong");

    public final String method;
    /** The path under the base, without the leading "/": "EMAPI/index.php", "getappid.php". */
    public final String path;
    public final Map<String, String> query;
    public final String body;
    /** The body as a JSON object, or an empty map. */
    public final Map<String, Object> json;
    /** The request's parameters: EMAPI's "param", else the query and form fields. */
    public final Map<String, Object> param;
    public final String base;
    public final Data data;

    Request(String method, String path, String rawQuery, String body, String contentType, String host, Data data) {
        this.method = method;
        this.path = path;
        this.query = form(rawQuery);
        this.body = body == null ? "" : body;
        this.base = "http://" + host + "/";
        this.data = data;
        Map<String, Object> j = new LinkedHashMap<>();
        String t = this.body.trim();
        if (t.startsWith("{")) {
            try {
                j = Json.obj(Json.parse(t));
            } catch (RuntimeException e) {
                j = new LinkedHashMap<>();
            }
        }
        this.json = j;
        Map<String, Object> p = new LinkedHashMap<>(query);
        if (json.get("param") instanceof Map) {
            p = Json.obj(json.get("param"));
        } else if (!json.isEmpty()) {
            p.putAll(json);
        } else if (!t.isEmpty() && (contentType == null || contentType.contains("x-www-form-urlencoded")
                || t.contains("="))) {
            p.putAll(form(t));
        }
        this.param = p;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int e = part.indexOf('=');
            String k = e < 0 ? part : part.substring(0, e);
            String v = e < 0 ? "" : part.substring(e + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                m.put(k, v);
            }
        }
        return m;
    }

    /** EN, TC or SC: the query's lang, else the parameter's, else EN. */
    public String lang() {
        String l = query.get("lang");
        if (l == null && param.get("lang") != null) l = String.valueOf(param.get("lang"));
        if (l == null) return "EN";
        l = l.toUpperCase();
        return l.equals("TC") || l.equals("SC") ? l : "EN";
    }

    /** The clock: now in Hong Kong, or the fixed time of -Dstub.clock=2025-01-06T08:00. */
    public ZonedDateTime now() {
        String fixed = System.getProperty("stub.clock");
        if (fixed != null && !fixed.isEmpty()) return LocalDateTime.parse(fixed).atZone(ZONE);
        return ZonedDateTime.now(ZONE);
    }

    public boolean has(String key) {
        Object v = param.get(key);
        return v != null && !String.valueOf(v).isEmpty();
    }

    public Object raw(String key) { return param.get(key); }

    public String str(String key) throws Refusal {
        if (!has(key)) throw new Refusal("Missing parameter: " + key);
        return String.valueOf(param.get(key));
    }

    public String opt(String key, String def) { return has(key) ? String.valueOf(param.get(key)) : def; }

    public double num(String key) throws Refusal {
        String v = str(key);
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("Invalid parameter: " + key);
        }
    }

    public double optNum(String key, double def) throws Refusal { return has(key) ? num(key) : def; }

    public List<Object> list(String key) throws Refusal {
        Object v = param.get(key);
        if (v instanceof List) return Json.arr(v);
        if (v instanceof String) {
            try {
                Object p = Json.parse((String) v);
                if (p instanceof List) return Json.arr(p);
            } catch (RuntimeException ignored) {
                // falls through to the refusal
            }
        }
        throw new Refusal("Missing parameter: " + key);
    }
}
