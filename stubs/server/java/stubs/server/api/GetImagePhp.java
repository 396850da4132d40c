// Stands in for the PHP page et/getImage.php?imagefile=&ty=img&w=&h=&l= (advert and banner
// images): a picture drawn for imagefile, as large as the smaller of w and h (at most 1024 px).
package stubs.server.api;

import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Request;
import stubs.server.Tiles;

public class GetImagePhp implements Api {
    public String name() { return "/et/getImage.php"; }

    public Object answer(Request q) throws Refusal {
        String file = q.str("imagefile");
        int size = (int) Math.max(16, Math.min(1024, Math.min(q.optNum("w", 512), q.optNum("h", 512))));
        return Answer.of("image/png", Tiles.icon("image/" + file + "/" + q.opt("l", ""), size));
    }
}
