// Stands in for EMAPI getPromotion: the promotions of promotions.json running today, for the
// pop-up advert. ActivityCallback case 5 reads SHOWPOPUP, EVERYDAY, SHOW_EVERYDAY_BTN,
// SHOW_NOT_SHOW_BTN, SHOW_NOT_SHOW_ALL_BTN, PROMOREF, PROMONUM, TITLE, IMAGE (a file name for et/getImage.php),
// IMAGE_DESC, LINK, COUNTDOWN (seconds), TOTAL_ROWS, ROW_1..5_BUTTON and BUTTONS [{BUTTONREF, TEXT,
// colours, TEXT_SIZE, ACTION_1 (HYPERLINK or PAGE), ACTION_1_PAGE, ACTION_1_LINK, ACTION_2 (ORIGIN /
// DESTINATION ...), ACTION_2_PT_SUBTYPE, ACTION_2_DISTRICT, ACTION_2_TEXT, ACTION_2_LAT/LON (the
// place of places.json), SEQUENCE}] (AdActionClickListener acts on them). One row holds all buttons.
package stubs.server.api;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Api;
import stubs.server.Data;
import stubs.server.Json;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetPromotion implements Api {
    public String name() { return "getPromotion"; }

    public Object answer(Request q) throws Refusal {
        String lang = q.lang();
        LocalDate today = q.now().toLocalDate();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : q.data.list("promotions")) {
            if (today.isBefore(LocalDate.parse(Data.s(p, "from"))) || today.isAfter(LocalDate.parse(Data.s(p, "to")))) continue;
            List<Object> buttons = new ArrayList<>();
            int seq = 0;
            for (Object o : Json.arr(p.get("buttons"))) {
                Map<String, Object> b = Json.obj(o);
                Map<String, Object> place = b.containsKey("place") ? q.data.byId("places", Data.s(b, "place")) : null;
                String link = Data.s(b, "link");
                buttons.add(Json.of("BUTTONREF", b.get("ref"), "TEXT", Data.text(b, "text", lang),
                        "BACKGROUND_COLOR", seq == 0 ? "#FFFFFF" : "#1565C0", "TEXT_COLOR", seq == 0 ? "#1565C0" : "#FFFFFF", "TEXT_SIZE", "16",
                        "ACTION_1", b.get("action1"), "ACTION_1_PAGE", Data.s(b, "page"),
                        "ACTION_1_LINK", link.isEmpty() ? "" : q.base + link + "?lang=" + lang,
                        "ACTION_2", Data.s(b, "action2"), "ACTION_2_PT_SUBTYPE", "", "ACTION_2_DISTRICT", "",
                        "ACTION_2_TEXT", place == null ? "" : Data.text(place, "name", lang),
                        "SEQUENCE", ++seq,
                        "ACTION_2_LAT", place == null ? 0.0 : place.get("lat"), "ACTION_2_LON", place == null ? 0.0 : place.get("lon")));
            }
            String link = Data.s(p, "link");
            out.add(Json.of("PROMOREF", p.get("id"), "PROMONUM", p.get("num"), "TITLE", Data.text(p, "title", lang),
                    "IMAGE", p.get("id") + "_" + lang.toLowerCase() + ".png", "IMAGE_DESC", Data.text(p, "desc", lang),
                    "LINK", link.isEmpty() ? "" : q.base + link + "?lang=" + lang,
                    "SHOWPOPUP", p.get("popup"), "EVERYDAY", p.get("everyDay"),
                    "SHOW_EVERYDAY_BTN", "Y", "SHOW_NOT_SHOW_BTN", "Y", "SHOW_NOT_SHOW_ALL_BTN", "N",
                    "COUNTDOWN", p.get("countdown"), "TOTAL_ROWS", buttons.isEmpty() ? 0 : 1, "ROW_1_BUTTON", buttons.size(),
                    "ROW_2_BUTTON", 0, "ROW_3_BUTTON", 0, "ROW_4_BUTTON", 0, "ROW_5_BUTTON", 0, "BUTTONS", buttons));
        }
        return out;
    }
}
