package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's picture and brochure folders (static.example, app.example): /update/Images/Misc/name.svg
 * is a plain placeholder picture (one solid shape with its name, a colour of its own for each
 * name), and /update/Brochure/plan.pdf the sales brochure of a plan number.
 */
class StaticFiles implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/update/Images/Misc/") && file.endsWith(".svg")) {
            String name = file.substring(0, file.length() - 4);
            String colour = String.format("#%06X", (name.hashCode() & 0x7F7F7F));
            String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"120\" viewBox=\"0 0 120 120\">"
                    + "<rect x=\"4\" y=\"4\" width=\"112\" height=\"112\" rx=\"16\" fill=\"" + colour + "\"/>"
                    + "<text x=\"60\" y=\"66\" font-size=\"14\" text-anchor=\"middle\" fill=\"#FFFFFF\">" + name + "</text></svg>";
            LocalServer.reply(exchange, 200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/update/Brochure/") && file.matches("\\d+\\.pdf")) {
            String plan = file.substring(0, file.length() - 4);
            LocalServer.reply(exchange, 200, "application/pdf", Pdf.page("Sales Brochure", "Plan " + plan));
        } else {
            LocalServer.reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
