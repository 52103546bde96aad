// Stand-in for the exam portal's server (https://portal.example), which can't be had here: a small HTTP server on
// 127.0.0.1 with only the calls the app makes. The start (StartApp) and the tests point the app's baseUrl at it.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalServer {
    private final HttpServer server;
    /** What /panel/scripts/app_check answers: "1" when the portal is up, anything else while in maintenance. */
    public volatile String appCheck = "1";
    /** The intro video type /getVideoInicial answers with. */
    public volatile int videoTipo = 7;
    /** Each form posted to /sendDeviceDataAPP, in order. */
    public final List<Map<String, String>> deviceReports = new CopyOnWriteArrayList<>();
    private final Set<String> completeDevices = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public PortalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public PortalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The role is a purchase: a device is unpaid unless a test's own call marks it as complete. */
    public void markComplete(String deviceId) {
        completeDevices.add(deviceId);
    }

    /** Serves body at path, e.g. a PDF made by a test. */
    public void addFile(String path, byte[] body) {
        files.put(path, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if (path.equals("/panel/scripts/app_check")) {
            send(exchange, 200, appCheck.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/app/webservice/get_roluser/") && parts.length == 6) {
            send(exchange, 200, ("{\"is_completa\":" + (completeDevices.contains(parts[4]) ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/app/webservice/getVideoInicial/")) {
            send(exchange, 200, ("{\"tipo\":" + videoTipo + "}").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/app/webservice/sendDeviceDataAPP") && exchange.getRequestMethod().equals("POST")) {
            deviceReports.add(parseForm(readBody(exchange.getRequestBody())));
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else if (files.containsKey(path)) {
            send(exchange, 200, files.get(path));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new ConcurrentHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
