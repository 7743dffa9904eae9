/*
 * Serves GET /coupon/draw on a loopback port chosen by the system and gives each userId a random
 * ten-character code held in memory, so a repeat request gets the same code for as long as this
 * instance lives.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the coupon server on loopback. GET /coupon/draw?userId=ID draws one coupon code
 * per user (the same user always gets the same code) and answers {"key":"ok","value":CODE};
 * without a userId it answers {"key":"error"}.
 */
public class CouponServer implements HttpHandler {

    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /**
     * Starts on a free loopback port and returns the server address, e.g. http://127.0.0.1:41234.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/coupon/draw", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String userId = null;
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("userId=") && pair.length() > 7) {
                    userId = pair.substring(7);
                }
            }
        }
        String body = userId == null ? "{\"key\":\"error\"}" : "{\"key\":\"ok\",\"value\":\"" + draw(userId) + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String draw(String userId) {
        String code = codes.get(userId);
        if (code == null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                builder.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            }
            code = builder.toString();
            codes.put(userId, code);
        }
        return code;
    }
}
