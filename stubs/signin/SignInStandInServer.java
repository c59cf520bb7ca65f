// Stand-in for the app's sign-in services, which can't be had here: the OIDC login service (the
// login page, token, logout, session check and device login) and the publisher's authenticate.php
// and validate_user.php. A plain HTTP server on 127.0.0.1: no accounts, no signatures.
//
//   java stubs/signin/SignInStandInServer.java [port]        (default port 8099)
//
// OIDC base URL: http://127.0.0.1:<port>/oidc/   publisher base URL: http://127.0.0.1:<port>/publisher/
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SignInStandInServer {
    private static final AtomicInteger counter = new AtomicInteger();
    private static final Set<String> codes = ConcurrentHashMap.newKeySet();
    private static final Set<String> deviceCodes = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SignInStandInServer::handle);
        server.start();
        System.out.println("Sign-in stand-in on http://127.0.0.1:" + port + "/ (oidc/, publisher/)");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);
        switch (path) {
            case "/oidc/authorize": {
                // the login page: the user is signed in at once and sent back with a code
                String code = "code-" + counter.incrementAndGet();
                codes.add(code);
                // Unlike OAuth 2.0, which hands the request's state back with the code, state is
                // dropped here, and neither client_id nor redirect_uri is checked.
                exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "?code=" + code);
                send(exchange, 302, "");
                break;
            }
            case "/oidc/token":
                token(exchange, form);
                break;
            case "/oidc/logout":
                send(exchange, 200, "");
                break;
            case "/oidc/sessions/check":
                // every session is still active
                send(exchange, 200, "[" + String.join(",", sessionIds(exchange)) + "]");
                break;
            case "/oidc/device/authorize": {
                String deviceCode = "device-" + counter.incrementAndGet();
                deviceCodes.add(deviceCode);
                String uri = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/oidc/device";
                send(exchange, 200, "{\"device_code\":\"" + deviceCode + "\",\"user_code\":\"USER-" + counter.get()
                        + "\",\"verification_uri\":\"" + uri + "\",\"verification_uri_complete\":\"" + uri + "?user_code=USER-"
                        + counter.get() + "\",\"expires_in\":600,\"interval\":5}");
                break;
            }
            case "/publisher/authenticate.php":
            case "/publisher/validate_user.php": {
                // the user is the master or Gigya id the extra parameter names, else an anonymous reader
                String user = query.getOrDefault("master_uid", query.getOrDefault("gigya_uid", "anonymous"));
                String message = path.endsWith("authenticate.php") ? "customer " + form.getOrDefault("customer", "")
                        : "config " + form.getOrDefault("config", "");
                send(exchange, 200, "{\"user_id\":\"" + user + "\",\"reason\":\"subscriber\",\"message\":\"" + message + "\"}");
                break;
            }
            default:
                send(exchange, 404, "{\"error\":\"not_found\",\"error_description\":\"" + path + "\"}");
        }
    }

    private static void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grant = form.getOrDefault("grant_type", "");
        boolean known;
        if (grant.equals("authorization_code")) {
            // The code is matched alone: client_id, redirect_uri and code_verifier are not checked
            // against the authorize request.
            known = codes.remove(form.getOrDefault("code", ""));
        } else if (grant.equals("refresh_token")) {
            // Any token with this prefix passes, even one never issued or already used, since
            // issued refresh tokens are not recorded.
            known = form.getOrDefault("refresh_token", "").startsWith("refresh-");
        } else if (grant.endsWith("device_code")) {
            // A device code is honoured at the first poll, while RFC 8628 answers
            // authorization_pending until the user approves, which nothing here waits for.
            known = deviceCodes.remove(form.getOrDefault("device_code", ""));
        } else {
            send(exchange, 400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"" + grant + "\"}");
            return;
        }
        if (!known) {
            send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"unknown " + grant + "\"}");
            return;
        }
        int n = counter.incrementAndGet();
        // The reply has no token_type, which RFC 6749 requires in a token response, and no
        // expires_in.
        send(exchange, 200, "{\"access_token\":\"access-" + n + "\",\"refresh_token\":\"refresh-" + n
                + "\",\"userinfo_token\":\"userinfo-" + n + "\",\"id_token\":\"id-" + n + "\"}");
    }

    private static String[] sessionIds(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return java.util.Arrays.stream(query == null ? new String[0] : query.split("&"))
                .filter(p -> p.startsWith("session_id="))
                .map(p -> "\"" + URLDecoder.decode(p.substring("session_id=".length()), StandardCharsets.UTF_8) + "\"")
                .toArray(String[]::new);
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
