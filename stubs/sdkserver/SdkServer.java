// Stand-in for the SDK server ("RSDK server"), JDK only: it issues order ids (/order), accepts
// payment notices for the orders it issued (/notify) and checks access tokens (/login), each a
// form post answered in JSON. Its orders live in memory. Start it on a port of this machine with
//   java stubs/sdkserver/SdkServer.java 18080
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {
    private static final Pattern ACCOUNT_ID = Pattern.compile("\"obfuscatedAccountId\"\\s*:\\s*\"([^\"]*)\"");

    private final Set<String> issuedOrders = ConcurrentHashMap.newKeySet();
    private final AtomicLong lastOrder = new AtomicLong(System.currentTimeMillis());

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("SDK server at http://localhost:" + server.getAddress().getPort()
                + " (/order, /notify, /login)");
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        final SdkServer sdk = new SdkServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/order", exchange -> answer(exchange, sdk.order(form(exchange))));
        server.createContext("/notify", exchange -> answer(exchange, sdk.notice(form(exchange))));
        server.createContext("/login", exchange -> answer(exchange, sdk.login(form(exchange))));
        server.start();
        return server;
    }

    /** A new order id for the posted product and amount. */
    String order(Map<String, String> form) {
        String productId = form.getOrDefault("product_id", "");
        if (productId.isEmpty() || form.getOrDefault("amount", "").isEmpty()) {
            return fail("product_id and amount are required");
        }
        String orderId = String.valueOf(lastOrder.incrementAndGet());
        issuedOrders.add(orderId);
        return "{\"status\":\"ok\",\"data\":{\"orderId\":" + quote(orderId)
                + ",\"platform_product_id\":" + quote(productId) + "}}";
    }

    /** Ok for an order that this server issued and that the posted purchase data names, however often sent. */
    String notice(Map<String, String> form) {
        String orderId = form.getOrDefault("orderId", "");
        if (!issuedOrders.contains(orderId)) {
            return fail("unknown order " + orderId);
        }
        Matcher accountId = ACCOUNT_ID.matcher(form.getOrDefault("data", ""));
        if (!accountId.find() || !orderId.equals(accountId.group(1))) {
            return fail("the purchase is not for order " + orderId);
        }
        return "{\"status\":\"ok\",\"orderId\":" + quote(orderId) + "}";
    }

    /** The user behind a token: the posted pid, or one made from the token. */
    String login(Map<String, String> form) {
        String token = form.getOrDefault("token", "");
        if (token.isEmpty()) {
            return fail("token is empty");
        }
        String pid = form.getOrDefault("pid", "");
        if (pid.isEmpty()) {
            pid = UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
        }
        return "{\"status\":\"ok\",\"data\":{\"pid\":" + quote(pid)
                + ",\"pid_prefix\":" + quote(form.getOrDefault("sdkserver_name", "") + "_")
                + ",\"user_type\":" + quote(form.getOrDefault("user_type", "")) + "}}";
    }

    private static String fail(String msg) {
        return "{\"status\":\"fail\",\"msg\":" + quote(msg) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
