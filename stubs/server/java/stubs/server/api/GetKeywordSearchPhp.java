// Stands in for the legacy PHP page keywordsearch.php?mode=&lang=&querykey= (the elderly mode's
// KeywordSearchView and the old regular mode's origin/destination panel): the places and stops of
// the data whose name, in any language, contains querykey, places first; a record per place
// ("|*|" after each): name (in lang)||lon||lat. No place: ERROR:No Result.
package stubs.server.api;

import java.util.Locale;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetKeywordSearchPhp implements Api {
    public String name() { return "/keywordsearch.php"; }

    public Object answer(Request q) throws Refusal {
        String key = q.str("querykey").trim().toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder();
        for (String file : new String[] {"places", "stops"}) {
            for (Map<String, Object> m : q.data.list(file)) {
                boolean hit = false;
                for (String lang : new String[] {"EN", "TC", "SC"}) hit |= Data.text(m, "name", lang).toLowerCase(Locale.ROOT).contains(key);
                if (hit && !key.isEmpty()) out.append(Data.text(m, "name", q.lang())).append("||").append(Data.s(m, "lon")).append("||").append(Data.s(m, "lat")).append("|*|");
            }
        }
        if (out.length() == 0) throw Refusal.noResult();
        return out.toString();
    }
}
