package com.dormevio.zhiyue.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's server (the endpoints ZhiyueModel's callers use): loopback HTTP, in-memory state
 * seeded from stubs/server-seed.json, every answer computed from that state and the request.
 */
public class AppServer {
    public static final int PORT = 18473;
    static final String BASE = "http://127.0.0.1:" + PORT;
    static final ObjectMapper MAPPER = new ObjectMapper();

    private HttpServer http;
    private ObjectNode userTemplate, version;
    private ArrayNode clips;
    private final Map<String, ObjectNode> users = new HashMap<>(), articles = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, List<Long>> messages = new HashMap<>();
    private final Map<String, Boolean> push = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    /** User-Agent and raw query of the last request. */
    public volatile String lastAgent, lastQuery;

    public static AppServer start() throws IOException {
        AppServer s = new AppServer();
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server-seed.json")), StandardCharsets.UTF_8);
        JsonNode j = MAPPER.readTree(seed.replace("$BASE", BASE));
        s.userTemplate = (ObjectNode) j.get("user");
        s.clips = (ArrayNode) j.get("clips");
        s.version = (ObjectNode) j.get("version");
        j.get("articles").forEach(a -> s.articles.put(a.get("id").asText(), (ObjectNode) a));
        j.get("images").properties().forEach(e -> s.images.put(e.getKey(), Base64.getDecoder().decode(e.getValue().asText())));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public ObjectNode userTemplate() {
        return userTemplate;
    }

    public synchronized ObjectNode user(String deviceId) {
        return users.computeIfAbsent(deviceId, d -> userTemplate.deepCopy().put("id", "u" + (users.size() + 1)));
    }

    public ArrayNode clips() {
        return clips;
    }

    public synchronized ObjectNode article(String id) {
        return articles.get(id);
    }

    public synchronized void addMessage(String userId, long time) {
        messages.computeIfAbsent(userId, u -> new ArrayList<>()).add(time);
    }

    public ObjectNode version() {
        return version;
    }

    public synchronized Boolean push(String deviceId) {
        return push.get(deviceId);
    }

    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        lastAgent = x.getRequestHeaders().getFirst("User-Agent");
        lastQuery = x.getRequestURI().getRawQuery();
        Map<String, String> q = new HashMap<>();
        for (String p : (lastQuery == null ? "" : lastQuery).split("&")) {
            String[] kv = p.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = x.getRequestBody().readAllBytes();
        Object r;
        synchronized (this) {
            hits.merge(path, 1, Integer::sum);
            r = answer(path, q, body);
        }
        byte[] b = r instanceof JsonNode ? MAPPER.writeValueAsBytes(r) : (byte[]) r;
        x.getResponseHeaders().set("Content-Type", r instanceof JsonNode ? "application/json; charset=utf-8" : "image/png");
        x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
        if (b != null) {
            x.getResponseBody().write(b);
        }
        x.close();
    }

    // a JsonNode, image bytes, or null for 404
    private Object answer(String path, Map<String, String> q, byte[] body) throws IOException {
        switch (path) {
            case "/clips": return clips;
            case "/user": return user(q.get("deviceId"));
            case "/article": return articles.get(q.get("id"));
            case "/image": return images.get(q.get("id"));
            case "/version": return version;
            case "/messages":
                long since = Long.parseLong(q.get("since"));
                long n = messages.getOrDefault(q.get("userId"), List.of()).stream().filter(t -> t > since).count();
                return MAPPER.createObjectNode().put("count", n);
            case "/push":
                push.put(q.get("deviceId"), Boolean.valueOf(q.get("on")));
                return MAPPER.createObjectNode().put("ok", true);
            case "/draft":
                JsonNode d = MAPPER.readTree(body);
                String id = String.valueOf(1000 + articles.size());
                ObjectNode a = MAPPER.createObjectNode().put("id", id).put("itemId", id).put("title", d.path("title").asText())
                        .put("content", d.path("text").asText()).put("showType", 0).put("href", 0).put("share", 1)
                        .put("clipId", d.path("clipId").asText()).put("loc", d.path("loc").asText());
                ArrayNode imgs = a.putArray("images");
                for (JsonNode i : d.path("images")) {
                    String iid = id + "-" + imgs.size();
                    images.put(iid, Base64.getDecoder().decode(i.asText()));
                    imgs.addObject().put("imageId", iid).put("url", BASE + "/image?id=" + iid);
                }
                articles.put(id, a);
                return MAPPER.createObjectNode().put("id", id);
            default: return null;
        }
    }
}
