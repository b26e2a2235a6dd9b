package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * downloads.example: /update/beta/PlanImages.txt is the version of the plan images (dotted, as
 * ImageDownloader compares it), and /update/beta/PlanImages.zip the images, laid out as they are
 * unpacked into PlanImages: MixCoverPage/purpose/Cover.png, one cover per purpose that Family
 * Protector offers (the placeholder src/main/res/drawable/family2.png).
 */
class PlanImages implements HttpHandler {

    static final String VERSION = "1.0";
    static final String[] PURPOSES = {"Retirement Planing", "Child's Future", "Wealth And Tax", "Financial Protection"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith(".txt")) {
            LocalServer.reply(exchange, 200, "text/plain; charset=UTF-8", VERSION.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] cover = Files.readAllBytes(Paths.get("src/main/res/drawable/family2.png"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String purpose : PURPOSES) {
                out.putNextEntry(new ZipEntry("MixCoverPage/" + purpose + "/Cover.png"));
                out.write(cover);
                out.closeEntry();
            }
        }
        LocalServer.reply(exchange, 200, "application/zip", zip.toByteArray());
    }
}
