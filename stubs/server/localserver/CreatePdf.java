package localserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * pdf-service.example: /profile/BLISSPresentation/HtmlPdf/CreatePdf.php?PageSize=&PageOrientation=
 * turns the posted HTML page into a PDF (iText: its headings and paragraphs as text, its tables as
 * tables) on A4 or Letter pages, or on one long page, in portrait or landscape ("auto" is
 * portrait), keeps it, and answers JSON {"statusCode", "downloadLink", "error"}; the link,
 * /profile/BLISSPresentation/HtmlPdf/files/id.pdf, hands out that PDF.
 */
class CreatePdf implements HttpHandler {

    private static final String FOLDER = "https://pdf-service.example/profile/BLISSPresentation/HtmlPdf/files/";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final float MARGIN = 36;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/profile/BLISSPresentation/HtmlPdf/files/")) {
            byte[] pdf = FILES.get(path.substring(path.lastIndexOf('/') + 1));
            if (pdf == null)
                LocalServer.reply(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            else
                LocalServer.reply(exchange, 200, "application/pdf", pdf);
            return;
        }
        Map<String, String> query = LocalServer.query(exchange);
        String html = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> answer = new LinkedHashMap<>();
        Rectangle size = size(query.getOrDefault("PageSize", ""));
        if (size == null || html.trim().isEmpty()) {
            answer.put("statusCode", 400);
            answer.put("downloadLink", null);
            answer.put("error", size == null ? "Unknown page size: " + query.get("PageSize") : "No document to convert");
        } else {
            boolean landscape = "landscape".equalsIgnoreCase(query.get("PageOrientation"));
            try {
                byte[] pdf;
                if (size.getHeight() == 0) {
                    // One long page: laid out once on the tallest page a PDF allows, then again on
                    // a page as high as that used.
                    float width = landscape ? PageSize.A4.getHeight() : PageSize.A4.getWidth();
                    float used = 14400 - write(html, new Rectangle(width, 14400), null) + MARGIN;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    write(html, new Rectangle(width, Math.min(14400, Math.max(used, 200))), out);
                    pdf = out.toByteArray();
                } else {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    write(html, landscape ? size.rotate() : size, out);
                    pdf = out.toByteArray();
                }
                String name = UUID.randomUUID() + ".pdf";
                FILES.put(name, pdf);
                answer.put("statusCode", 200);
                answer.put("downloadLink", FOLDER + name);
                answer.put("error", "");
            } catch (Exception e) {
                answer.put("statusCode", 500);
                answer.put("downloadLink", null);
                answer.put("error", "Cannot convert: " + e.getMessage());
            }
        }
        LocalServer.reply(exchange, 200, "application/json", new ObjectMapper().writeValueAsBytes(answer));
    }

    /** The page of a PageSize value; height 0 stands for one long page. */
    private static Rectangle size(String name) {
        switch (name) {
            case "A4":
                return PageSize.A4;
            case "Letter":
                return PageSize.LETTER;
            case "OneLongPage":
                return new Rectangle(0, 0);
            default:
                return null;
        }
    }

    /** Writes the page's body into a PDF of this page size (to out, or nowhere); gives the last line's height from the bottom. */
    private static float write(String html, Rectangle page, ByteArrayOutputStream out) throws Exception {
        Document document = new Document(page, MARGIN, MARGIN, MARGIN, MARGIN);
        PdfWriter writer = PdfWriter.getInstance(document, out != null ? out : new ByteArrayOutputStream());
        document.open();
        Font bold = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);
        Font plain = new Font(Font.FontFamily.HELVETICA, 10);
        for (Element element : Jsoup.parse(html).body().children()) {
            if (element.tagName().equals("table")) {
                int columns = 1;
                for (Element row : element.select("tr"))
                    columns = Math.max(columns, row.children().size());
                PdfPTable table = new PdfPTable(columns);
                table.setWidthPercentage(100);
                for (Element row : element.select("tr")) {
                    for (Element cell : row.children())
                        table.addCell(new Phrase(cell.text(), cell.tagName().equals("th") ? bold : plain));
                    for (int i = row.children().size(); i < columns; i++)
                        table.addCell("");
                }
                document.add(table);
            } else {
                document.add(new Paragraph(element.text(), element.tagName().matches("h\\d") ? bold : plain));
            }
        }
        float position = writer.getVerticalPosition(false);
        document.close();
        return position;
    }
}
