/*
 * Stands in for the REST service bus that LegacyUtil calls, which can't be had here: a small
 * working replacement on the JDK's HTTP server, bound to localhost on a free port. It issues
 * client-credentials admin tokens, accepts the member tokens registered on it (as the member's
 * sign-in would have issued them), records cache invalidations, and answers any other call with
 * what it received.
 */
package br.com.melnelix.stubs;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.util.StreamUtils;

public final class BusStandIn {

    private static final String TOKEN_PATH = "/oauth2/token";
    private static final String CACHE_ADMIN_PATH = "/admin/invalidateAllCachedMemberKeys";
    private static final String MEMBER_NUMBER = "memberNumber=";

    private final HttpServer server;
    private final String clientAuthorization;
    private final Set<String> adminTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> memberTokens = ConcurrentHashMap.newKeySet();
    private final List<String> invalidatedMembers = new CopyOnWriteArrayList<>();

    private BusStandIn(String app, String secret) throws IOException {
        clientAuthorization = "Basic "
                + Base64.getEncoder().encodeToString((app + ":" + secret).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a bus that accepts the client app name and secret given. */
    public static BusStandIn start(String app, String secret) throws IOException {
        return new BusStandIn(app, secret);
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** Registers a member token, as the member's sign-in would have issued it. */
    public void addMemberToken(String token) {
        memberTokens.add(token);
    }

    public Set<String> getAdminTokens() {
        return adminTokens;
    }

    /** The member numbers whose cached data was invalidated, in order. */
    public List<String> getInvalidatedMembers() {
        return invalidatedMembers;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
            String body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);

            if (path.equals(TOKEN_PATH)) {
                if (!method.equals("POST") || !clientAuthorization.equals(authorization)
                        || !Arrays.asList(body.split("&")).contains("grant_type=client_credentials")) {
                    respond(exchange, 401, "text/plain", "Bad client credentials");
                    return;
                }
                String adminToken = UUID.randomUUID().toString();
                adminTokens.add(adminToken);
                JsonObject apiToken = new JsonObject();
                apiToken.addProperty("value", adminToken);
                JsonObject tokenResponse = new JsonObject();
                tokenResponse.add("smilesApiToken", apiToken);
                respond(exchange, 200, "application/json", tokenResponse.toString());
            } else if (path.equals(CACHE_ADMIN_PATH)) {
                if (!method.equals("GET") || !adminTokens.contains(token) || query == null || !query.startsWith(MEMBER_NUMBER)) {
                    respond(exchange, 401, "text/plain", "Admin token and member number required");
                    return;
                }
                invalidatedMembers.add(query.substring(MEMBER_NUMBER.length()));
                respond(exchange, 200, "text/plain", "Invalidated");
            } else if (adminTokens.contains(token) || memberTokens.contains(token)) {
                JsonObject received = new JsonObject();
                received.addProperty("method", method);
                received.addProperty("path", exchange.getRequestURI().toString());
                received.addProperty("authorization", authorization);
                received.addProperty("channel", exchange.getRequestHeaders().getFirst("Channel"));
                received.add("body", body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body));
                respond(exchange, 200, "application/json", received.toString());
            } else {
                respond(exchange, 401, "text/plain", "Unknown or missing token");
            }
        } finally {
            exchange.close();
        }
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
