package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * forms.example: /tracker/FetchForms.php lists the forms on file as a JSON array of
 * {"formName", "downloadUrl"}; /tracker/forms/name.pdf is that form's document.
 */
class Forms implements HttpHandler {

    static final List<String> FORMS = Arrays.asList("Proposal Form", "Nomination Form",
            "NEFT Mandate Form", "Policy Revival Form");
    private static final String FOLDER = "https://forms.example/tracker/forms/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/FetchForms.php")) {
            StringBuilder json = new StringBuilder("[");
            for (String form : FORMS) {
                json.append(json.length() > 1 ? "," : "").append("{\"formName\":\"").append(form)
                        .append("\",\"downloadUrl\":\"").append(FOLDER).append(form.replace(" ", "%20")).append(".pdf\"}");
            }
            LocalServer.reply(exchange, 200, "application/json", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8).replaceAll("\\.pdf$", "");
        if (FORMS.contains(name)) {
            LocalServer.reply(exchange, 200, "application/pdf", Pdf.page(name, "Fill in this form in block letters and sign it."));
        } else {
            LocalServer.reply(exchange, 404, "text/plain", "No such form".getBytes(StandardCharsets.UTF_8));
        }
    }
}
