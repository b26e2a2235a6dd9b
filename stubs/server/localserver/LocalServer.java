package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's web services (its *.example hosts), run on this machine for the tests and
 * the start: HTTP on port 80 and HTTPS on 443 (the URLs carry no port). The host names reach it
 * through the hosts file beside this class (-Djdk.net.hosts.file), and the HTTPS certificate is
 * trusted through -Djavax.net.ssl.trustStore=stubs/server/tls.p12 (pom.xml's surefire argLine).
 *
 * Each path the code calls has its own handler, listed in PATHS: "/path", for the PHP entry
 * point "/index.php?route=..." (matched on the route parameter), or "/folder/" for its files.
 */
public final class LocalServer {

    private static final Map<String, HttpHandler> PATHS = new HashMap<>();

    static {
        PATHS.put("/mregister1", new MRegister());
        PATHS.put("/index.php?route=sale/mregister/otpsmsnew", new OtpSms());
        PATHS.put("/index.php?route=sale/api", new SaleApi());
        PATHS.put("/mis/one97.aspx", new One97());
        PATHS.put("/index.php?route=information/download/api", new Download());
        PATHS.put("/offer.txt", new Offer());
        PATHS.put("/offer.png", new Offer());
        PATHS.put("/tracker/FetchForms.php", new Forms());
        PATHS.put("/tracker/forms/", new Forms());
        PATHS.put("/update/Images/Misc/", new StaticFiles());
        PATHS.put("/update/Brochure/", new StaticFiles());
        PATHS.put("/update/beta/PlanImages.txt", new PlanImages());
        PATHS.put("/update/beta/PlanImages.zip", new PlanImages());
        PATHS.put("/profile/Presentation/FamilyProtector/CreateFamilyReport.php", new FamilyReport());
        PATHS.put("/profile/BLISSPresentation/HtmlPdf/CreatePdf.php", new CreatePdf());
        PATHS.put("/profile/BLISSPresentation/HtmlPdf/files/", new CreatePdf());
    }

    private LocalServer() {
    }

    /** Starts the server once per JVM (a second call, also from another class loader, does nothing). */
    public static synchronized void start() {
        if (Boolean.getBoolean("localserver.started")) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", LocalServer::dispatch);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "localserver");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("local server: cannot listen on ports 80 and 443", e);
        }
        System.setProperty("localserver.started", "true");
    }

    private static SSLContext tls() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "stubs/server/tls.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            HttpHandler handler = PATHS.get(path + "?route=" + query(exchange).get("route"));
            if (handler == null) {
                handler = PATHS.get(path);
            }
            if (handler == null) {
                // A folder's handler ("/folder/") answers for every file in it.
                handler = PATHS.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            if (handler == null) {
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    /** The request's query parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A path that answers plain text (status 200) made from the query parameters. */
    abstract static class TextHandler implements HttpHandler {

        abstract String answer(Map<String, String> query);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String text = answer(query(exchange));
            if (text == null) {
                reply(exchange, 400, "text/plain", "Bad request".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
