package localserver;

import java.util.HashMap;
import java.util.Map;

/**
 * /index.php?route=information/download/api&product_code=code: the product's latest release as
 * "code|name|release date and time|download address". The one release of BLISS TAB PLUS on record
 * is the version this app carries (2022-05-31), so MainMenuActivity's version check offers no
 * update.
 */
class Download extends LocalServer.TextHandler {

    private static final Map<String, String> RELEASES = new HashMap<>();

    static {
        RELEASES.put("TABPL", "TABPL|BLISS TAB PLUS|2022-05-31 00:00:00|http://apps.example/profile/com.velberio.bliss_norvorix.apk");
    }

    @Override
    String answer(Map<String, String> query) {
        return RELEASES.get(query.getOrDefault("product_code", ""));
    }
}
