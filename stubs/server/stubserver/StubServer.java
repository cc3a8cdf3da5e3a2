/*
 * Stub for the news server and the ad config server, which can't be had here: a small working
 * replacement on this machine for runs and tests. Used as the JVM's HTTP proxy, it answers each
 * request by its path: /front/list pages through news.json, /domain/domainConfig.do tells the
 * caller its address, and /pic/ serves pic.png for every picture the news names.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

    public static final String DIR = "stubs/server/";
    public static final int PAGE_SIZE = 10;

    /** Each request's method and URI, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final JSONArray news;
    private final byte[] picture;

    public StubServer() throws IOException, JSONException {
        news = new JSONArray(new String(Files.readAllBytes(Paths.get(DIR, "news.json")), StandardCharsets.UTF_8));
        picture = Files.readAllBytes(Paths.get(DIR, "pic.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/front/list", exchange -> answer(exchange, "application/json", newsPage(exchange)));
        server.createContext("/domain/domainConfig.do", exchange -> answer(exchange, "application/json",
                json("ip", exchange.getRemoteAddress().getAddress().getHostAddress())));
        server.createContext("/pic/", exchange -> answer(exchange, "image/png", picture));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Points this JVM's plain HTTP at this server through the standard proxy settings. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The items that follow the query's lastId, at most a page of them. */
    private byte[] newsPage(HttpExchange exchange) {
        long lastId = 0;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("lastId=")) {
                lastId = Long.parseLong(pair.substring("lastId=".length()));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = 0; i < news.length() && page.length() < PAGE_SIZE; i++) {
            JSONObject item = news.optJSONObject(i);
            if (item.optLong("id") > lastId) {
                page.put(item);
            }
        }
        return json("news", page);
    }

    private static byte[] json(String key, Object value) {
        try {
            return new JSONObject().put(key, value).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
