package localserver;

import java.util.Map;

/**
 * /mis/one97.aspx?via=software&message=MARG ...: the old registration service. It has sold no
 * coupon and knows no user code, so licence requests ("ReqType.L", "ReqType.TLicense") are
 * refused, a user code's CPID ("RT.CPID") is empty and a user's details ("RT.Detail") are not found.
 */
class One97 extends LocalServer.TextHandler {

    @Override
    String answer(Map<String, String> query) {
        String message = query.getOrDefault("message", "");
        if (message.startsWith("MARG BLISS ReqType.L,")) {
            return "Invalid Coupon Code " + field(message, "cd.");
        } else if (message.startsWith("MARG BLISS ReqType.TLicense,")) {
            return "Invalid Coupon Code " + field(message, "liccupncode.");
        } else if (message.startsWith("MARG RT.CPID,")) {
            return "";
        } else if (message.startsWith("MARG RT.Detail,")) {
            return "No Record Found";
        }
        return null;
    }

    /** The value after name in a comma-separated message. */
    private static String field(String message, String name) {
        for (String part : message.split(",")) {
            if (part.startsWith(name)) {
                return part.substring(name.length());
            }
        }
        return "";
    }
}
