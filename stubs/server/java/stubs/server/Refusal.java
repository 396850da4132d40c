// Stands in for the real servers' refusals. On EMAPI the app gets {"error": message} (the key its
// callbacks test with has("error")); on the PHP pages it gets "ERROR:" + message; and a request
// with nothing to answer gets "ERROR:No Result", which ApiCaller's response handler drops.
package stubs.server;

public class Refusal extends Exception {
    public final boolean noResult;

    public Refusal(String message) { this(message, false); }

    private Refusal(String message, boolean noResult) {
        super(message);
        this.noResult = noResult;
    }

    public static Refusal noResult() { return new Refusal("No Result", true); }
}
