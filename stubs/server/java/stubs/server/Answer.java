// Stands in for a raw (non-JSON) body of the app's servers: an image, an HTML page, plain text.
package stubs.server;

import java.nio.charset.StandardCharsets;

public final class Answer {
    public final int status;
    public final String type;
    public final byte[] body;

    public Answer(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Answer of(String type, byte[] body) { return new Answer(200, type, body); }

    public static Answer html(String html) {
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Answer notFound() {
        return new Answer(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }
}
