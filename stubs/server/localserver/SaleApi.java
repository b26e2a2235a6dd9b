package localserver;

import java.util.HashMap;
import java.util.Map;

/**
 * /index.php?route=sale/api: r=np&upc=product gives the product's prices as
 * "mrp~sale|renewal mrp~renewal sale" ("" for an unknown product); r=ref gives the referral scheme's
 * extra days as "days for the referrer~days for the friend".
 */
class SaleApi extends LocalServer.TextHandler {

    private static final Map<String, String> PRICES = new HashMap<>();
    private static final String REFERRAL_DAYS = "30~15";

    static {
        PRICES.put("BTABP", "4999~2999|2999~1999");
        PRICES.put("COMBO", "9999~5999|5999~3999");
        PRICES.put("SCOMB", "14999~8999|8999~5999");
    }

    @Override
    String answer(Map<String, String> query) {
        switch (query.getOrDefault("r", "")) {
            case "np":
                return PRICES.getOrDefault(query.getOrDefault("upc", "").toUpperCase(), "");
            case "ref":
                return REFERRAL_DAYS;
            default:
                return null;
        }
    }
}
