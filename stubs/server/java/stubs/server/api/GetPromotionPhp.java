// Stands in for the PHP page et/getPromotion.php (the home banner, PromotionCallback 0): the same
// promotions as EMAPI getPromotion, in the language of the form's lang.
package stubs.server.api;

import stubs.server.Refusal;
import stubs.server.Request;

public class GetPromotionPhp extends GetPromotion {
    @Override
    public String name() { return "/et/getPromotion.php"; }

    @Override
    public Object answer(Request q) throws Refusal { return super.answer(q); }
}
