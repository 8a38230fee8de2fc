// Stand-in for the https hosts the app names (content.example, drive.google.com, api.digiboxx.com,
// play.google.com, photos.app.goo.gl, video-downloads.googleusercontent.com), which can't be reached
// here: one HTTPS server on 127.0.0.1:443 that answers only from the files beside it in stubs/, and
// 404 for a name it does not hold. The app's JVM reaches it through -Djdk.net.hosts.file=stubs/hosts
// and trusts its certificate through -Djavax.net.ssl.trustStore=stubs/keystore.p12.
// Start: java stubs/StubServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Path ROOT = Path.of(System.getProperty("stubs.dir", "stubs")).toAbsolutePath().normalize();
    static final String OVERVIEW = "/dgb_asset_file_mgmt_func/dgb_file_overview_fn/";

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ROOT.resolve("keystore.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("Stand-in network on https://127.0.0.1:443 serving " + ROOT);
    }

    static void route(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        System.out.println("REQ " + host + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        switch (host) {
            case "content.example":
                file(exchange, "content" + path);
                break;
            case "drive.google.com":
                // The stub picks the file from the id parameter alone and sends it at once with a
                // 200. Real Google Drive answers this download address with a redirect to a
                // separate download host, which this stub never sends.
                file(exchange, path.equals("/uc") ? "drive/" + query.get("id") + ".m4a" : "");
                break;
            case "play.google.com":
                storePage(exchange, query.get("id"));
                break;
            case "api.digiboxx.com":
                if (path.equals(OVERVIEW) && exchange.getRequestMethod().equals("POST")) fileOverview(exchange);
                else file(exchange, "digiboxx" + path);
                break;
            case "photos.app.goo.gl":
                photosPage(exchange, path.substring(1));
                break;
            case "video-downloads.googleusercontent.com":
                file(exchange, "photos" + path + ".m4a");
                break;
            default:
                notFound(exchange);
        }
    }

    // The store page keeps each package's version beside the "Current Version" text
    static void storePage(HttpExchange exchange, String packageName) throws IOException {
        Properties versions = new Properties();
        try (InputStream in = Files.newInputStream(ROOT.resolve("store/versions.properties"))) {
            versions.load(in);
        }
        String version = packageName == null ? null : versions.getProperty(packageName);
        if (version == null) {
            notFound(exchange);
            return;
        }
        html(exchange, "<div><div>Current Version</div><span>" + version + "</span></div>");
    }

    // Digiboxx's file overview: only the token of the auth file is accepted
    static void fileOverview(HttpExchange exchange) throws IOException {
        String token = field(Files.readString(ROOT.resolve("content/eblubia.json")), "authKeyDigi");
        if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "application/json", "{\"status\":\"error\",\"message\":\"Invalid token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String fileId = field(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "file_id");
        Path file = resolve("digiboxx/" + fileId + ".m4a");
        if (file == null) {
            notFound(exchange);
            return;
        }
        String json = "{\"status\":\"success\",\"data\":[{\"file_name\":\"" + fileId + ".m4a\",\"file_title\":\"" + fileId
                + "\",\"file_type\":\"audio/mp4\",\"size\":" + Files.size(file) + ",\"is_downloadable\":1,"
                + "\"path_location\":\"https://api.digiboxx.com/" + fileId + ".m4a\"}]}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    // A Photos share page names the video's download address in its body script
    static void photosPage(HttpExchange exchange, String id) throws IOException {
        if (resolve("photos/" + id + ".m4a") == null) {
            notFound(exchange);
            return;
        }
        // A real Photos share page is a full page with much more markup and script. This stub
        // sends only this one array, so it shows only that the address can be found there.
        html(exchange, "<script>var media = [\"https://video-downloads.googleusercontent.com/" + id + "\",1];</script>");
    }

    static void file(HttpExchange exchange, String name) throws IOException {
        Path file = resolve(name);
        if (file == null) {
            notFound(exchange);
            return;
        }
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png" : "audio/mp4";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    static Path resolve(String name) {
        Path file = ROOT.resolve(name).normalize();
        return !name.isEmpty() && file.startsWith(ROOT) && Files.isRegularFile(file) ? file : null;
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", ("<html><head></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
