// Stands in for the app's servers on this machine (loopback only): the JSON API
// <base>EMAPI/index.php?apiName=..&lang=..&appid=..&syscode6=.. that app.net.ApiCaller POSTs to,
// the PHP pages under the same base (getappid.php, et/*.php, ...) and the map tiles. One class
// per API name or path in stubs.server.api answers from the data set of stubs/server/data.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class StubServer {
    public static final String API_PACKAGE = "stubs.server.api";

    private final HttpServer http;
    private final Data data;
    /** The table: apiName or "/path" to its handler, filled from the classes of API_PACKAGE. */
    private final Map<String, Api> table;
    private volatile boolean verbose;
    /** What was asked and answered, in order ("EMAPI getAppConfig 200", "getappid.php 200", ...). */
    private final java.util.List<String> served = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StubServer(HttpServer http, Data data, Map<String, Api> table) {
        this.http = http;
        this.data = data;
        this.table = table;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) over the data of Data.folder(). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer s = new StubServer(http, new Data(Data.folder()), findApis());
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return s;
    }

    private static StubServer shared;

    /**
     * For tests: one server per JVM on a free port, started on first use, with the system property
     * stub.server set to its base URL (the native stand-in and the app's settings read it).
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty("stub.server", shared.baseUrl());
        }
        return shared;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public Map<String, Api> table() { return table; }

    public java.util.List<String> served() { return served; }

    public void stop() { http.stop(0); }

    /** Start command: java -cp build/stubs-server stubs.server.StubServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
        StubServer s = start(port);
        s.verbose = true;
        System.out.println("stub server at " + s.baseUrl() + " answering " + s.table.keySet());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        path = URLDecoder.decode(path, StandardCharsets.UTF_8);
        String what = path;
        try {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            Request q = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body,
                    ex.getRequestHeaders().getFirst("Content-Type"), host, data);
            boolean emapi = path.equalsIgnoreCase("EMAPI/index.php");
            Object answer;
            try {
                if (emapi) {
                    what = "EMAPI " + q.query.get("apiName");
                    answer = emapi(q);
                } else {
                    Api api = pathApi(path);
                    answer = api == null ? Answer.notFound() : api.answer(q);
                }
            } catch (Refusal r) {
                answer = r.noResult ? "ERROR:No Result" : emapi ? Json.of("error", r.getMessage()) : "ERROR:" + r.getMessage();
            }
            if (answer instanceof Answer) {
                Answer a = (Answer) answer;
                status = a.status;
                type = a.type;
                out = a.body;
            } else if (answer instanceof String) {
                type = "text/plain; charset=utf-8";
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain";
            out = ("ERROR:" + e).getBytes(StandardCharsets.UTF_8);
        }
        served.add(what + " " + status);
        if (verbose) System.out.println(ex.getRequestMethod() + " " + what + " -> " + status + " (" + out.length + " bytes)");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object emapi(Request q) throws Refusal {
        String name = q.query.get("apiName");
        if (name == null || name.isEmpty()) throw new Refusal("Missing apiName");
        if (!Token.check(q.query.get("appid"), q.query.get("syscode6"))) throw new Refusal("Invalid syscode6");
        // The body's api names the answer where it is given: the car park widget's refresh posts
        // api getcarparkdetail2 to the address of getFullCarparkList and reads a car park's detail.
        Object sent = q.json.get("api");
        String asked = sent != null ? String.valueOf(sent) : name;
        Api api = asked.startsWith("/") ? null : table.get(asked);
        if (api == null) throw new Refusal("Unknown apiName: " + asked);
        return api.answer(q);
    }

    private Api pathApi(String path) {
        Api exact = table.get("/" + path);
        if (exact != null) return exact;
        Api best = null;
        int len = -1;
        for (Map.Entry<String, Api> e : table.entrySet()) {
            String k = e.getKey();
            if (k.startsWith("/") && k.endsWith("/") && ("/" + path).startsWith(k) && k.length() > len) {
                best = e.getValue();
                len = k.length();
            }
        }
        return best;
    }

    /** Every public class of API_PACKAGE (on the class path, in folders or jars) that is an Api. */
    static Map<String, Api> findApis() throws IOException {
        Map<String, Api> table = new TreeMap<>();
        ClassLoader cl = StubServer.class.getClassLoader();
        String dir = API_PACKAGE.replace('.', '/');
        Enumeration<URL> urls = cl.getResources(dir);
        if (!urls.hasMoreElements()) urls = ClassLoader.getSystemClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL u = urls.nextElement();
            if (u.getProtocol().equals("file")) {
                File[] files = new File(URLDecoder.decode(u.getPath(), StandardCharsets.UTF_8)).listFiles();
                if (files == null) continue;
                for (File f : files) add(table, cl, f.getName());
            } else if (u.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> es = jar.entries(); es.hasMoreElements(); ) {
                        String n = es.nextElement().getName();
                        if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0) {
                            add(table, cl, n.substring(dir.length() + 1));
                        }
                    }
                }
            }
        }
        return table;
    }

    private static void add(Map<String, Api> table, ClassLoader cl, String file) {
        if (!file.endsWith(".class") || file.contains("$")) return;
        try {
            Class<?> c = Class.forName(API_PACKAGE + "." + file.substring(0, file.length() - 6), true, cl);
            if (!Api.class.isAssignableFrom(c) || c.isInterface() || java.lang.reflect.Modifier.isAbstract(c.getModifiers())) return;
            Api api = (Api) c.getDeclaredConstructor().newInstance();
            Api old = table.put(api.name(), api);
            if (old != null && old.getClass() != c) {
                throw new IllegalStateException(api.name() + " answered by both " + old.getClass() + " and " + c);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load handler " + file, e);
        }
    }
}
