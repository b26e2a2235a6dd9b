package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * offers.example: /offer.txt is the current offer as the app reads it ({"BTABP":{...}}), and
 * /offer.png its image (stubs/server/offer.png, a plain placeholder). The current offer shows its
 * header on the main menu (SHOW "N": no pop-up at start); tapping the header opens the pop-up.
 */
class Offer implements HttpHandler {

    static final String OFFER = "{\"BTABP\":{\"SHOW\":\"N\",\"SCOMBCHECK\":\"N\",\"EVERYTIME\":\"N\","
            + "\"HEADER\":\"Y\",\"TITLE\":\"Renew your licence at the renewal price\","
            + "\"IMAGEURL\":\"http://offers.example/offer.png\","
            + "\"SHOWBUTTON1\":\"Y\",\"BUTTON1TEXT\":\"Renew Now\",\"BUTTON1PAYMENT\":\"Y\","
            + "\"BUTTON1URL\":\"https://payment.vendor.example/renew?upc=BTABP\","
            + "\"SHOWBUTTON2\":\"Y\",\"BUTTON2TEXT\":\"Know More\",\"BUTTON2PAYMENT\":\"N\","
            + "\"BUTTON2URL\":\"http://www.vendor.example\","
            + "\"DIALOGTEXT\":\"You will be taken to the payment page.\"}}";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith(".png")) {
            LocalServer.reply(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/server/offer.png")));
        } else {
            LocalServer.reply(exchange, 200, "text/plain; charset=UTF-8", OFFER.getBytes(StandardCharsets.UTF_8));
        }
    }
}
