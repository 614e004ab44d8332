/*
 * Stand-in for the vendor's API server (api.vendor.example and analytics.vendor.example), which
 * can't be had. Plain JDK, one file: `java stubs/server/SwyftStubServer.java [port]` from the
 * project root (default port 8089, bound to 127.0.0.1). The app reaches it when the system
 * property swyft.server is set to its address (see NetworkConst.onServer).
 *
 * It reads its data from stubs/server/data (JSON files, and the images, font and MIS spec files
 * their URLs name). "{server}" in the JSON becomes the address the client used to reach this
 * server. Paths:
 *   POST /oauths/token            form client_id, client_secret (or Basic auth), grant_type
 *                                 -> {"access_token","token_type","expires_in"}; 401 for a wrong client
 *   GET  /apps/guidelines         -> {"data": {is_coppa, is_retargeted, ..., device_ip}}
 *   GET  /packs                   -> {"packs": [pack...]}          (limit, offset)
 *   GET  /packs/{id}              -> {"packs": [pack]}
 *   GET  /packs/{id}/assets       -> {"data": [asset...], "paging": {limit, offset, total}}
 *   GET  /assets, /assets/trending, /categories/{id}/assets -> same shape (limit, offset)
 *   GET  /categories              -> {"data": [category...], "paging": {...}}
 *   GET  /categories/{id}         -> {"data": category}
 *   These need access_token (query parameter or header) from /oauths/token, else 401.
 *   POST /events                  analytics bodies: kept in memory and appended to
 *                                 ${java.io.tmpdir}/swyft-stub-events.log; GET /events -> JSON array of them
 *   GET  /files/.../{name}, /fonts/{name}, /specs/{name} -> the file under data/ (any folders
 *                                 between /files and the name, e.g. a density or a size, give the same file)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SwyftStubServer {

    private final Path data;
    /**
     * Tokens live only in this in-memory set and never lapse, whatever expires_in says: each stays
     * valid until the process stops, and after a restart every earlier token gets 401.
     */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Path eventLog = Paths.get(System.getProperty("java.io.tmpdir"), "swyft-stub-events.log");

    SwyftStubServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = findData();
        SwyftStubServer stub = new SwyftStubServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                stub.send(exchange, 500, "application/json", json(Map.of("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Swyft stub server on http://127.0.0.1:" + port + " serving " + data);
    }

    /** data/ beside this file: looked up from the working directory (project root or stubs/server). */
    private static Path findData() {
        for (String candidate : new String[]{System.getProperty("swyft.data", ""), "stubs/server/data", "data", "server/data"}) {
            if (!candidate.isEmpty() && Files.isDirectory(Paths.get(candidate))) {
                return Paths.get(candidate).toAbsolutePath();
            }
        }
        throw new IllegalStateException("no stubs/server/data under " + Paths.get("").toAbsolutePath());
    }

    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String[] parts = path.isEmpty() ? new String[]{""} : path.substring(1).split("/");
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        System.out.println(method + " " + path);

        if (parts[0].equals("files") || parts[0].equals("fonts") || parts[0].equals("specs")) {
            sendFile(exchange, parts[0], parts[parts.length - 1]);
            return;
        }
        if (path.equals("/events")) {
            if (method.equals("POST")) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                events.add(body);
                Files.writeString(eventLog, body.replace("\n", " ") + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                sendJson(exchange, 200, Map.of("status", "ok"));
            } else {
                List<Object> received = new ArrayList<>();
                synchronized (events) {
                    for (String body : events) {
                        try {
                            received.add(new Parser(body).value());
                        } catch (RuntimeException notJson) {
                            received.add(body);
                        }
                    }
                }
                sendJson(exchange, 200, received);
            }
            return;
        }
        if (path.equals("/oauths/token") && method.equals("POST")) {
            token(exchange);
            return;
        }
        if (!method.equals("GET")) {
            sendJson(exchange, 405, Map.of("error", "method not allowed"));
            return;
        }
        // Only an access_token query parameter or a header of that exact name is read, with the
        // query winning when both are set; a request that carries its token as Authorization:
        // Bearer, as OAuth 2.0 bearer usage has it, finds neither and gets 401.
        String token = query.getOrDefault("access_token", exchange.getRequestHeaders().getFirst("access_token"));
        if (token == null || !tokens.contains(token)) {
            sendJson(exchange, 401, Map.of("error", "invalid_token"));
            return;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String server = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        Object result = null;
        switch (parts[0]) {
            case "apps":
                if (parts.length == 2 && parts[1].equals("guidelines")) {
                    result = new Parser(load("guidelines.json", server).replace("{device_ip}",
                            exchange.getRemoteAddress().getAddress().getHostAddress())).value();
                }
                break;
            case "packs": {
                List<Object> packs = list(obj(new Parser(load("packs.json", server)).value()).get("packs"));
                if (parts.length == 1) {
                    result = Map.of("packs", page(packs, query).get("data"));
                } else {
                    Map<String, Object> pack = byId(packs, parts[1]);
                    if (pack != null && parts.length == 2) {
                        result = Map.of("packs", List.of(pack));
                    } else if (pack != null && parts.length == 3 && parts[2].equals("assets")) {
                        result = page(assetsOf(List.of(pack)), query);
                    }
                }
                break;
            }
            case "assets": {
                List<Object> all = assetsOf(list(obj(new Parser(load("packs.json", server)).value()).get("packs")));
                if (parts.length == 1) {
                    result = page(all, query);
                } else if (parts.length == 2 && parts[1].equals("trending")) {
                    result = page(pick(all, obj(new Parser(load("trending.json", server)).value()).get("asset_ids")), query);
                }
                break;
            }
            case "categories": {
                List<Object> categories = list(obj(new Parser(load("categories.json", server)).value()).get("data"));
                List<Object> shown = new ArrayList<>();
                for (Object c : categories) {
                    Map<String, Object> category = new LinkedHashMap<>(obj(c));
                    category.put("asset_count", list(category.remove("asset_ids")).size());
                    shown.add(category);
                }
                if (parts.length == 1) {
                    result = page(shown, query);
                } else if (byId(shown, parts[1]) != null && parts.length == 2) {
                    result = Map.of("data", byId(shown, parts[1]));
                } else if (byId(categories, parts[1]) != null && parts.length == 3 && parts[2].equals("assets")) {
                    List<Object> all = assetsOf(list(obj(new Parser(load("packs.json", server)).value()).get("packs")));
                    result = page(pick(all, byId(categories, parts[1]).get("asset_ids")), query);
                }
                break;
            }
            default:
                break;
        }
        if (result == null) {
            sendJson(exchange, 404, Map.of("error", "not found: " + path));
        } else {
            sendJson(exchange, 200, result);
        }
    }

    /** Client-credentials grant: the id and secret must match an entry of clients.json. */
    private void token(HttpExchange exchange) throws IOException {
        // grant_type is never read, so any value, or none, gets a token once id and secret match,
        // whereas an OAuth 2.0 token endpoint answers an unsupported grant type with an error.
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String id = form.get("client_id");
        String secret = form.get("client_secret");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Basic credentials are decoded only when the form has no client_id, so a form id wins
        // over the header; a decoded pair without a colon leaves the secret null and so gets 401.
        if (id == null && authorization != null && authorization.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            id = pair[0];
            secret = pair.length > 1 ? pair[1] : null;
        }
        Map<String, Object> clients = obj(new Parser(load("clients.json", "")).value());
        if (id == null || secret == null || !secret.equals(clients.get(id))) {
            sendJson(exchange, 401, Map.of("error", "invalid_client"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", token);
        answer.put("token_type", "bearer");
        answer.put("expires_in", 86400L);
        sendJson(exchange, 200, answer);
    }

    private String load(String name, String server) throws IOException {
        return Files.readString(data.resolve(name)).replace("{server}", server);
    }

    /** Every asset of the packs' groups, each with the pack_id and group_id it belongs to. */
    private static List<Object> assetsOf(List<Object> packs) {
        List<Object> all = new ArrayList<>();
        for (Object p : packs) {
            for (Object g : list(obj(p).get("groups"))) {
                for (Object a : list(obj(obj(obj(g).get("assets"))).get("data"))) {
                    Map<String, Object> asset = new LinkedHashMap<>(obj(a));
                    asset.put("pack_id", obj(p).get("id"));
                    asset.put("group_id", obj(g).get("group_id"));
                    all.add(asset);
                }
            }
        }
        return all;
    }

    private static List<Object> pick(List<Object> items, Object ids) {
        List<Object> picked = new ArrayList<>();
        for (Object id : list(ids)) {
            Map<String, Object> item = byId(items, String.valueOf(id));
            if (item != null) {
                picked.add(item);
            }
        }
        return picked;
    }

    private static Map<String, Object> byId(List<Object> items, String id) {
        for (Object item : items) {
            Object itemId = obj(item).get("id");
            // A numeric id is compared by its long value, so 7 in the JSON matches the path
            // segment "7"; a fractional id such as 7.5 is truncated and also matches "7".
            if (itemId != null && (itemId instanceof Number ? String.valueOf(((Number) itemId).longValue()) : itemId).equals(id)) {
                return obj(item);
            }
        }
        return null;
    }

    /** {"data": items[offset, offset + limit), "paging": {limit, offset, total}}. */
    private static Map<String, Object> page(List<Object> items, Map<String, String> query) {
        // A missing limit or offset defaults to 100 or 0; a value that is not an integer throws,
        // and the handler in main turns that into a 500. Out-of-range values are clamped only for
        // slicing, while paging echoes them as given: offset -5 and limit 10 over 3 items return
        // all 3 with paging offset -5, and offset 5 returns an empty data list.
        int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = Math.min(from + Math.max(limit, 0), items.size());
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("limit", (long) limit);
        paging.put("offset", (long) offset);
        paging.put("total", (long) items.size());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", new ArrayList<>(items.subList(from, to)));
        result.put("paging", paging);
        return result;
    }

    private void sendFile(HttpExchange exchange, String folder, String name) throws IOException {
        Path file = data.resolve(folder).resolve(name).normalize();
        // Only the last path segment arrives here as name; a name beginning with a dot, or one
        // that normalizes to a path outside data/<folder>, gets the same 404 as a file that does
        // not exist.
        if (name.startsWith(".") || !file.startsWith(data.resolve(folder)) || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, Map.of("error", "no file " + name));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".json") ? "application/json" : name.endsWith(".ttf") ? "font/ttf" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json(body).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return form;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof String) {
            sb.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
    }

    /** A small JSON reader: objects become LinkedHashMaps, arrays ArrayLists, integers Longs. */
    static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            Object v = read();
            skip();
            if (i != s.length()) {
                throw new IllegalArgumentException("trailing text at " + i);
            }
            return v;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object read() {
            skip();
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, read());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("expected } at " + (i - 1));
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(read());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("expected ] at " + (i - 1));
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }
    }
}
