// Stands in for one endpoint of the app's servers. Each class in stubs.server.api that implements
// this is one endpoint; StubServer finds them all at start (the table is built by scanning that
// package), so each part adds its own class and touches no other file.
package stubs.server;

public interface Api {
    /**
     * The apiName this answers on EMAPI/index.php (e.g. "getAppConfig"), or a path under the base
     * starting with "/" (e.g. "/getappid.php"); a path ending in "/" answers every path under it.
     */
    String name();

    /**
     * The answer: a Map or List (sent as JSON), a String (sent as it is) or an {@link Answer}.
     * Throws {@link Refusal} to refuse the request the way the real server does.
     */
    Object answer(Request q) throws Refusal;
}
