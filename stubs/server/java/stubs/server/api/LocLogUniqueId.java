// Stands in for the PHP page et/getLocLogUniqueId.php: a new id for the device's location log, as
// plain text (DispatchLambda 1 keeps it unless the text has "ERROR:"); syscode is required.
package stubs.server.api;

import java.util.concurrent.atomic.AtomicInteger;
import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Token;

public class LocLogUniqueId implements Api {
    private static final AtomicInteger NEXT = new AtomicInteger();

    public String name() { return "/et/getLocLogUniqueId.php"; }

    public Object answer(Request q) throws Refusal {
        String code = q.str("syscode");
        return "L" + Token.of("loclog " + code + " " + NEXT.incrementAndGet()).substring(0, 12);
    }
}
