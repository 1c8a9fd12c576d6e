// Stand-in for the game's server: serves the sample game data in data/ over HTTP on 127.0.0.1.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {
    private static final List<String> KINDS = Arrays.asList("characters", "messages", "endings", "message_sounds",
            "message_images", "talk_speed", "hints");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonArray bbs = load("bbs");
    private final Map<String, Long> ranking = new HashMap<>();
    private final int port;
    private HttpServer server;

    public GameServer() {
        this(0);
    }

    public GameServer(int port) {
        this.port = port;
        for (JsonElement e : load("ranking")) {
            ranking.put(e.getAsJsonObject().get("user_id").getAsString(), e.getAsJsonObject().get("score").getAsLong());
        }
    }

    public GameServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", "error");
            } finally {
                ex.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static JsonArray load(String name) {
        try (Reader r = new InputStreamReader(GameServer.class.getResourceAsStream("/gameserver/data/" + name + ".json"),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (KINDS.contains(path)) {
            sync(ex, path, p.getOrDefault("from", ""));
        } else if (path.equals("get_bbs")) {
            synchronized (bbs) {
                send(ex, 200, "application/json", gson.toJson(bbs));
            }
        } else if (path.equals("post_bbs")) {
            postBbs(ex, p.getOrDefault("name", ""), p.getOrDefault("message", ""));
        } else if (path.startsWith("get_hint/")) {
            for (JsonElement e : load("hint_details")) {
                JsonObject hint = e.getAsJsonObject();
                if (hint.get("id").getAsString().equals(path.substring("get_hint/".length()))) {
                    hint.remove("id");
                    send(ex, 200, "application/json", gson.toJson(hint));
                    return;
                }
            }
            send(ex, 404, "text/plain", "not found");
        } else if (path.equals("save_ranking")) {
            synchronized (ranking) {
                ranking.put(p.get("user_id"), Long.parseLong(p.get("score")));
            }
            send(ex, 200, "text/plain", "T");
        } else if (path.equals("get_ranking")) {
            synchronized (ranking) {
                Long score = ranking.get(p.get("user_id"));
                if (score == null) {
                    send(ex, 404, "text/plain", "not found");
                    return;
                }
                send(ex, 200, "text/plain", String.valueOf(1 + ranking.values().stream().filter(s -> s > score).count()));
            }
        } else if (path.equals("name_check")) {
            send(ex, 200, "text/plain", nameOk(p.getOrDefault("name", "")) ? "T" : "F");
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private void sync(HttpExchange ex, String kind, String from) throws IOException {
        JsonArray rows = new JsonArray();
        String modified = "";
        for (JsonElement e : load(kind)) {
            String m = e.getAsJsonObject().get("modified").getAsString();
            if (m.compareTo(from) > 0) {
                rows.add(e);
                modified = m.compareTo(modified) > 0 ? m : modified;
            }
        }
        JsonObject set = new JsonObject();
        set.addProperty("status", "success");
        set.addProperty("modified", modified);
        set.addProperty("current_count", rows.size());
        set.addProperty("total_count", rows.size());
        set.addProperty("limit", 100);
        set.add(kind, rows);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(kind + ".json"));
            out.write(gson.toJson(set).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        send(ex, 200, "application/zip", zip.toByteArray());
    }

    private void postBbs(HttpExchange ex, String name, String message) throws IOException {
        if (message.isEmpty()) {
            send(ex, 400, "text/plain", "empty message");
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String now = format.format(new Date());
        JsonObject post = new JsonObject();
        synchronized (bbs) {
            post.addProperty("id", bbs.size() == 0 ? 1 : bbs.get(bbs.size() - 1).getAsJsonObject().get("id").getAsInt() + 1);
            post.addProperty("name", name);
            post.addProperty("message", message);
            post.addProperty("created", now);
            post.addProperty("modified", now);
            bbs.add(post);
        }
        send(ex, 200, "text/plain", "T");
    }

    private boolean nameOk(String name) {
        if (name.isEmpty() || name.length() > 10) {
            return false;
        }
        for (JsonElement word : load("ng_words")) {
            if (name.contains(word.getAsString())) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> params(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Game server stand-in at " + server.url());
    }
}
