// Stand-in for the forum site that the app talks to (see README.md): a small HTTP server on this machine.
// GET /config: the feature flags; POST /login (form: userName, password): a token for that user;
// GET /user (Authorization: Bearer <token>): the token's user; POST /logout: ends the token.
// Flags and users come from forum.properties beside this file.
// Run: java stubs/forum-server/ForumServer.java [port] [data file]
package forum.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {

    static final String[] FLAGS = {"guestSearchAllowed", "signUpEnabled", "messageEnabled",
            "conversationEnabled", "peopleEnabled", "statisticsEnabled"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/forum-server/forum.properties");
        start(port, data);
        System.out.println("Forum stand-in on http://localhost:" + port + "/");
    }

    /** Starts the server on localhost:port with the given data file. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            data.load(reader);
        }
        Map<String, String> tokens = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/config", exchange -> {
            StringBuilder json = new StringBuilder("{");
            for (String flag : FLAGS) {
                json.append(json.length() > 1 ? "," : "").append(quote(flag)).append(':')
                        .append(Boolean.parseBoolean(data.getProperty(flag)));
            }
            send(exchange, 200, json.append('}').toString());
        });
        server.createContext("/login", exchange -> {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            String[] user = user(data, form.get("userName"));
            if (user == null || !user[0].equals(form.get("password"))) {
                send(exchange, 401, "{}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, form.get("userName"));
            send(exchange, 200, "{\"token\":" + quote(token) + "}");
        });
        server.createContext("/user", exchange -> {
            String userName = tokens.get(bearer(exchange));
            String[] user = user(data, userName);
            if (user == null) {
                send(exchange, 401, "{}");
                return;
            }
            send(exchange, 200, "{\"userId\":" + quote(user[1]) + ",\"userName\":" + quote(userName)
                    + ",\"avatarUrl\":" + quote(user[2]) + "}");
        });
        server.createContext("/logout", exchange -> {
            send(exchange, tokens.remove(bearer(exchange)) != null ? 200 : 401, "{}");
        });
        server.start();
        return server;
    }

    /** password, user id and avatar URL of the named user, or null. */
    static String[] user(Properties data, String userName) {
        String entry = userName == null ? null : data.getProperty("user." + userName);
        return entry == null ? null : entry.split(",", 3);
    }

    static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
