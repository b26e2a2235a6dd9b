package localserver;

import java.util.Map;

/**
 * /mregister1?message=command!field!...: the licence registry. It has issued no licence, so it
 * refuses: a device ("format") has no registration ("2x111"), a licence key with its PIN
 * ("pinregister") has no record, and referral codes ("getrefcode", "updaterefcode") find no
 * licence key ("failed").
 */
class MRegister extends LocalServer.TextHandler {

    @Override
    String answer(Map<String, String> query) {
        String[] fields = query.getOrDefault("message", "").split("!");
        switch (fields[0]) {
            case "format":          // format!device!1!1!1!1!product!1!1
                return fields.length >= 7 && !fields[1].isEmpty() ? "2x111" : null;
            case "pinregister":     // pinregister!device!1!1!1!key!product!1!pin!1
                return fields.length >= 9 && !fields[5].isEmpty() ? "No Record Found" : null;
            case "getrefcode":      // getrefcode!1!1!1!1!key!product!1!1
                return fields.length >= 7 ? "failed" : null;
            case "updaterefcode":   // updaterefcode!1!1!1!code!key!product!1!1!1
                return fields.length >= 7 ? "failed" : null;
            default:
                return null;
        }
    }
}
