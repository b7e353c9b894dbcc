/*
 * Stand-in for the preview app's server (not the real service): a small JDK HttpServer program
 * that answers from the files in stubs/server/data and records every form post it is sent.
 * It serves the preview login, each account's main/intro/navigation/screen JSON, tweets, the
 * files the JSON links, the stats and login-log posts, the hybrid user login/register/forgot/
 * profile-items endpoints, and a plain stand-in for Twitter's sign-in, retweet and follow.
 * In every JSON, XML or HTML file it serves, "{server}" becomes its own base URL (no trailing /).
 * Run from the project root (port 8080 unless given):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar \
 *       stubs/server/java/com/miralio/stubserver/StubServer.java [port]
 */
package com.miralio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {

    private static final File DATA = new File("stubs/server/data");

    private final HttpServer server;
    private final String base;
    private final Map<String, List<Map<String, String>>> posts = new HashMap<>();
    // The hybrid users per account e-mail, with the ones registered while running.
    private final JsonObject hybrid;
    // Request token -> {callback URL, verifier}.
    private final Map<String, String[]> requestTokens = new HashMap<>();
    private final AtomicLong statusIds = new AtomicLong(System.currentTimeMillis());

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        hybrid = new JsonParser().parse(read("hybrid-users.json")).getAsJsonObject();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start on port " + port, e);
        }
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + stub.url() + " over " + DATA.getAbsolutePath());
    }

    public String url() {
        return base + "/";
    }

    public List<Map<String, String>> posts(String path) {
        synchronized (posts) {
            List<Map<String, String>> list = posts.get(path);
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        Map<String, String> form = new LinkedHashMap<>();
        if ("POST".equals(ex.getRequestMethod())) {
            form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (posts) {
                posts.computeIfAbsent(path, k -> new ArrayList<Map<String, String>>()).add(form);
            }
        }
        if (path.equals("/preview/login")) {
            previewLogin(ex, form);
        } else if (path.startsWith("/api/")) {
            api(ex, path.substring("/api/".length()), query);
        } else if (path.startsWith("/files/")) {
            sendFile(ex, "files/" + path.substring("/files/".length()));
        } else if (path.startsWith("/stats/")) {
            sendJson(ex, 200, status(true, null));
        } else if (path.startsWith("/user/")) {
            hybridUser(ex, path.substring("/user/".length()), query, form);
        } else if (path.startsWith("/twitter/")) {
            twitter(ex, path.substring("/twitter/".length()), query, form);
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private void previewLogin(HttpExchange ex, Map<String, String> form) throws IOException {
        for (JsonElement e : new JsonParser().parse(read("users.json")).getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("email").getAsString().equalsIgnoreCase(String.valueOf(form.get("email")))
                    && user.get("password").getAsString().equals(form.get("password"))) {
                JsonArray data = new JsonArray();
                for (JsonElement account : user.getAsJsonArray("accounts")) {
                    JsonObject model = new JsonObject();
                    model.add("accountName", account);
                    data.add(model);
                }
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                sendJson(ex, 200, answer);
                return;
            }
        }
        sendJson(ex, 401, status(false, "Wrong e-mail or password"));
    }

    private void api(HttpExchange ex, String name, Map<String, String> query) throws IOException {
        String account = query.get("account");
        if (name.equals("main") || name.equals("intro") || name.equals("navigation")) {
            sendFile(ex, "accounts/" + account + "/" + name + ".json");
        } else if (name.equals("screen")) {
            sendFile(ex, "accounts/" + account + "/screens/" + query.get("id") + ".json");
        } else if (name.equals("tweets")) {
            String tweets = read("tweets/" + query.get("user") + ".json");
            if (tweets == null) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            JsonArray all = new JsonParser().parse(tweets).getAsJsonArray();
            int count = Integer.parseInt(query.get("count"));
            JsonArray first = new JsonArray();
            for (int i = 0; i < Math.min(count, all.size()); i++) {
                first.add(all.get(i));
            }
            sendJson(ex, 200, first);
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private void hybridUser(HttpExchange ex, String name, Map<String, String> query,
                            Map<String, String> form) throws IOException {
        synchronized (hybrid) {
            String accountEmail = name.equals("profile-items") ? query.get("accountEmail") : form.get("accountEmail");
            JsonObject account = hybrid.getAsJsonObject(accountEmail);
            if (account == null) {
                sendJson(ex, 404, status(false, "Unknown account"));
                return;
            }
            JsonArray users = account.getAsJsonArray("users");
            JsonObject user = null;
            for (JsonElement e : users) {
                if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(form.get("email")))) {
                    user = e.getAsJsonObject();
                }
            }
            if (name.equals("profile-items")) {
                sendJson(ex, 200, account.get("profileItems"));
            } else if (name.equals("login")) {
                if (user != null && user.get("password").getAsString().equals(form.get("password"))) {
                    JsonObject answer = status(true, null);
                    answer.add("roleID", user.get("roleID"));
                    sendJson(ex, 200, answer);
                } else {
                    sendJson(ex, 200, status(false, "Wrong e-mail or password"));
                }
            } else if (name.equals("register")) {
                if (user != null) {
                    sendJson(ex, 200, status(false, "This e-mail is already registered"));
                } else {
                    JsonObject added = new JsonObject();
                    for (Map.Entry<String, String> field : form.entrySet()) {
                        if (!field.getKey().equals("accountEmail") && !field.getKey().equals("key")) {
                            added.addProperty(field.getKey(), field.getValue());
                        }
                    }
                    added.add("roleID", account.get("registerRoleID"));
                    users.add(added);
                    sendJson(ex, 200, status(true, null));
                }
            } else if (name.equals("forgot-password")) {
                sendJson(ex, 200, user != null ? status(true, null) : status(false, "Unknown e-mail"));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        }
    }

    private void twitter(HttpExchange ex, String name, Map<String, String> query,
                         Map<String, String> form) throws IOException {
        // OAuth parameters come in the Authorization header; twitter4j posts oauth_callback and
        // oauth_verifier in the form.
        Map<String, String> oauth = parseOAuth(ex.getRequestHeaders().getFirst("Authorization"));
        oauth.putAll(form);
        JsonObject me = new JsonParser().parse(read("twitter-user.json")).getAsJsonObject();
        // Checks no oauth_signature, unlike Twitter, and its answer leaves out the
        // oauth_callback_confirmed=true that Twitter sends.
        if (name.equals("oauth/request_token")) {
            String token = newToken();
            synchronized (requestTokens) {
                requestTokens.put(token, new String[]{oauth.get("oauth_callback"), newToken()});
            }
            send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken());
        } else if (name.equals("oauth/authorize")) {
            String token = query.get("oauth_token");
            String[] request;
            synchronized (requestTokens) {
                request = requestTokens.get(token);
            }
            if (request == null) {
                send(ex, 404, "text/html", "<html><body>Unknown request token</body></html>");
                return;
            }
            String link = request[0] + (request[0].contains("?") ? "&" : "?") + "oauth_token=" + encode(token)
                    + "&oauth_verifier=" + encode(request[1]);
            // A bare link in place of Twitter's sign-in and authorize form; following it goes
            // straight to the callback with the token and verifier.
            send(ex, 200, "text/html", "<html><body><p>Sign in as @" + me.get("screen_name").getAsString()
                    + "</p><a id=\"authorize\" href=\"" + link + "\">Authorize app</a></body></html>");
        } else if (name.equals("oauth/access_token")) {
            String[] request;
            synchronized (requestTokens) {
                request = requestTokens.get(oauth.get("oauth_token"));
                if (request != null && request[1].equals(oauth.get("oauth_verifier"))) {
                    requestTokens.remove(oauth.get("oauth_token"));
                } else {
                    request = null;
                }
            }
            if (request == null) {
                send(ex, 401, "text/plain", "Invalid request token or verifier");
                return;
            }
            // Unlike Twitter's, this answer carries no user_id or screen_name beside the token and
            // secret.
            send(ex, 200, "text/plain", "oauth_token=" + newToken() + "&oauth_token_secret=" + newToken());
        } else if (name.startsWith("1.1/statuses/retweet/") && name.endsWith(".json")) {
            String id = name.substring("1.1/statuses/retweet/".length(), name.length() - ".json".length());
            JsonObject tweet = findTweet(id);
            if (tweet == null) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            // Only id, text and user, where Twitter answers a full tweet object with a
            // retweeted_status holding the original.
            JsonObject status = new JsonObject();
            long newId = statusIds.incrementAndGet();
            status.addProperty("id", newId);
            status.addProperty("text", "RT @" + tweet.getAsJsonObject("user").get("screen_name").getAsString()
                    + ": " + tweet.get("text").getAsString());
            status.add("user", me);
            sendJson(ex, 200, status);
        } else if (name.equals("1.1/friendships/create.json")) {
            String tweets = read("tweets/" + form.get("screen_name") + ".json");
            JsonArray list = tweets == null ? new JsonArray() : new JsonParser().parse(tweets).getAsJsonArray();
            if (list.size() == 0) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            sendJson(ex, 200, list.get(0).getAsJsonObject().get("user"));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    // The tweet with this id in any of data/tweets/*.json, or null.
    private JsonObject findTweet(String id) throws IOException {
        File[] files = new File(DATA, "tweets").listFiles();
        for (File file : files == null ? new File[0] : files) {
            String text = read("tweets/" + file.getName());
            for (JsonElement e : new JsonParser().parse(text).getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject status(boolean ok, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", ok);
        if (message != null) {
            answer.addProperty("message", message);
        }
        return answer;
    }

    // A data file's text with "{server}" replaced, or null when there is no such file.
    private String read(String name) throws IOException {
        File file = new File(DATA, name);
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{server}", base);
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File file = new File(DATA, name);
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String type = name.endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(name);
        byte[] body = name.matches(".*\\.(json|xml|html)") ? read(name).getBytes(StandardCharsets.UTF_8)
                : Files.readAllBytes(file.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, body);
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The login pages post from file:// URLs.
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            values.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return values;
    }

    // The parameters of an "Authorization: OAuth k="v", ..." header.
    private static Map<String, String> parseOAuth(String header) {
        Map<String, String> values = new HashMap<>();
        if (header == null || !header.startsWith("OAuth ")) {
            return values;
        }
        for (String pair : header.substring("OAuth ".length()).split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq).trim(), decode(pair.substring(eq + 1).trim().replace("\"", "")));
            }
        }
        return values;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
