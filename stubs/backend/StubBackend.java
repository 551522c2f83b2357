// Stand-in for the reward game's backend (the real server is not available): a local HTTP server
// that answers each path from a JSON file in a data folder and logs every request.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves POST/GET {path} from {dataDir}/{path}.json. When the request carries a "type" (JSON body
 * field, form field or query parameter) and {dataDir}/{path}.{type}.json exists, that file answers
 * instead (the two blind boxes share one path). A path without a file gets HTTP 404.
 * Start: new StubBackend(0, new File("stubs/backend/data")).start(); getBaseUrl() then goes into
 * the system property backend.url. Or: java backend.StubBackend [port] [dataDir].
 */
public class StubBackend {

    public static final String DEFAULT_DATA_DIR = "stubs/backend/data";
    public static final int DEFAULT_PORT = 8765;

    /** One request as received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final int requestedPort;
    private final File dataDir;
    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;

    public StubBackend(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1 on the port given (0 = a free one) and starts answering. */
    public synchronized StubBackend start() throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8765, the value for the backend.url system property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The requests received so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            path = path == null ? "" : path.trim();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            String query = exchange.getRequestURI().getRawQuery();
            String body = readBody(exchange.getRequestBody());
            synchronized (requests) {
                requests.add(new Request(exchange.getRequestMethod(), path, body));
            }
            System.out.println("[StubBackend] " + exchange.getRequestMethod() + " /" + path
                    + (query == null ? "" : "?" + query) + " body=" + body);

            File file = dataFile(path, requestType(body, query));
            byte[] reply;
            int status;
            if (file == null) {
                status = 404;
                reply = ("{\"code\":-1,\"message\":\"no data for /" + path.replace("\"", "") + "\",\"data\":{}}")
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                status = 200;
                reply = Files.readAllBytes(file.toPath());
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** {dataDir}/{path}.{type}.json if present, else {dataDir}/{path}.json, else null. */
    private File dataFile(String path, String type) throws IOException {
        if (path.isEmpty() || path.contains("..")) {
            return null;
        }
        File root = dataDir.getCanonicalFile();
        if (type != null && type.matches("[A-Za-z0-9_-]+")) {
            File typed = new File(root, path + "." + type + ".json");
            if (isInside(root, typed)) {
                return typed;
            }
        }
        File plain = new File(root, path + ".json");
        return isInside(root, plain) ? plain : null;
    }

    private static boolean isInside(File root, File file) throws IOException {
        return file.isFile() && file.getCanonicalPath().startsWith(root.getPath() + File.separator);
    }

    /** The "type" of a JSON body, a form body or the query; null when there is none. */
    static String requestType(String body, String query) {
        String trimmed = body == null ? "" : body.trim();
        if (trimmed.startsWith("{")) {
            try {
                JsonElement type = JsonParser.parseString(trimmed).getAsJsonObject().get("type");
                String value = type == null || !type.isJsonPrimitive() ? "" : type.getAsString();
                return value.isEmpty() ? null : value;
            } catch (Exception ignored) {
                return null;
            }
        }
        if (!trimmed.startsWith("[")) {
            String type = formValue(trimmed, "type");
            if (type != null) {
                return type;
            }
        }
        return formValue(query, "type");
    }

    private static String formValue(String form, String name) {
        if (form == null || form.isEmpty()) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    if (name.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                        String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                        return value.isEmpty() ? null : value;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** java backend.StubBackend [port (default 8765, 0 = free)] [dataDir (default stubs/backend/data)] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        if (!dir.isDirectory()) {
            System.err.println("data folder not found: " + dir.getAbsolutePath());
            System.exit(2);
        }
        final StubBackend backend = new StubBackend(port, dir).start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                backend.stop();
            }
        }));
        System.out.println("[StubBackend] serving " + dir.getAbsolutePath() + " at " + backend.getBaseUrl()
                + " (run the app with -Dbackend.url=" + backend.getBaseUrl() + ")");
    }
}
