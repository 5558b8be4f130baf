package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the mall's API servers (which can't be had here): a small HTTP server on this machine
 * that answers the endpoints the app's jobs call, from a JSON data file given by the run or test.
 *
 * The data file holds a "store" (a JSON tree) and "routes". A route names a method, a path pattern
 * after ".../api/v1/" with {placeholders}, and an action over the store:
 *   read    - answers the node at the store path (arrays are paged by ?page=&pagesize=, filtered by
 *             any query parameter that names a field of the items);
 *   append  - adds the request's fields as a new item (with a fresh "id") to the array at the path;
 *   update  - merges the request's fields into the node (or the item whose id is {id});
 *   remove  - takes the item whose id is {id} out of the array at the path;
 *   login   - checks "mobile"/"password" (or "code" sent by smscaptcha/send) against the members;
 *   sms     - stores a fresh code for the mobile (the code is read back by tests at /standin/sms).
 * Answers use the envelope the app parses: errorCode (0 = success), message, and item/items.
 * An unknown path answers HTTP 404 with errorCode 404; a request the route can't take answers errorCode 1.
 * What POST/PUT/DELETE write stays in the store, so later reads see it.
 */
public class MallServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static MallServer app;

    private final HttpServer server;
    private final JsonObject store;
    private final JsonArray routes;
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private int nextId = 100000;

    public MallServer(JsonObject data) throws IOException {
        this.store = data.has("store") ? data.getAsJsonObject("store") : new JsonObject();
        this.routes = data.has("routes") ? data.getAsJsonArray("routes") : new JsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a data file, or on every *.json file of a folder merged (stores by key, routes in turn). */
    public static MallServer start(String seed) throws IOException {
        JsonObject data = new JsonObject();
        data.add("store", new JsonObject());
        data.add("routes", new JsonArray());
        java.util.List<java.nio.file.Path> files = new java.util.ArrayList<>();
        if (Files.isDirectory(Paths.get(seed))) {
            try (java.util.stream.Stream<java.nio.file.Path> s = Files.list(Paths.get(seed))) {
                s.filter(f -> f.toString().endsWith(".json")).sorted().forEach(files::add);
            }
        } else {
            files.add(Paths.get(seed));
        }
        for (java.nio.file.Path f : files) {
            JsonObject one = JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            if (one.has("store")) {
                for (Map.Entry<String, JsonElement> e : one.getAsJsonObject("store").entrySet()) {
                    data.getAsJsonObject("store").add(e.getKey(), e.getValue());
                }
            }
            if (one.has("routes")) {
                data.getAsJsonArray("routes").addAll(one.getAsJsonArray("routes"));
            }
        }
        return new MallServer(data);
    }

    /** Starts one server for the app's run and points the code's API hosts at it (setting kingmo.api.base). */
    public static synchronized MallServer startForApp(String seedFile) throws IOException {
        if (app != null) {
            app.stop();
        }
        app = start(seedFile);
        System.setProperty("kingmo.api.base", app.base());
        return app;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public JsonObject store() {
        return store;
    }

    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        JsonObject body = readBody(ex, params);
        int api = path.indexOf("/api/v1/");
        String rel = api >= 0 ? path.substring(api + 8) : path.replaceFirst("^/", "");
        JsonObject answer;
        int status = 200;
        if (rel.startsWith("standin/sms")) {
            answer = ok(new JsonPrimitive(String.valueOf(smsCodes.get(params.get("mobile")))));
        } else {
            answer = route(method, rel, params, body);
            if (answer == null) {
                status = 404;
                answer = error(404, "not found: " + method + " " + rel);
            }
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject route(String method, String rel, Map<String, String> params, JsonObject body) {
        for (JsonElement e : routes) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("method").getAsString().equalsIgnoreCase(method)) {
                continue;
            }
            Map<String, String> vars = match(r.get("path").getAsString(), rel);
            if (vars == null) {
                continue;
            }
            vars.putAll(params);
            String at = r.has("at") ? fill(r.get("at").getAsString(), vars) : null;
            String action = r.get("action").getAsString();
            switch (action) {
                case "read":
                    return read(at, params, r);
                case "append":
                    return append(at, body);
                case "update":
                    return update(at, vars.get("id"), body);
                case "remove":
                    return remove(at, vars.get("id"));
                case "login":
                    return login(at, body);
                case "sms":
                    return sms(body);
                default:
                    return error(1, "unknown action " + action);
            }
        }
        return null;
    }

    private JsonObject read(String at, Map<String, String> params, JsonObject route) {
        JsonElement node = node(at, false);
        if (node == null) {
            return error(1, "no data at " + at);
        }
        if (node.isJsonArray()) {
            JsonArray items = new JsonArray();
            for (JsonElement it : node.getAsJsonArray()) {
                if (matches(it, params)) {
                    items.add(it);
                }
            }
            int size = intParam(params, "pagesize", items.size());
            int page = intParam(params, "page", 0);
            int base = route.has("firstPage") ? route.get("firstPage").getAsInt() : 0;
            int from = Math.max(0, (page - base) * size);
            JsonArray paged = new JsonArray();
            for (int i = from; i < items.size() && i < from + size; i++) {
                paged.add(items.get(i));
            }
            JsonObject ok = ok(paged);
            ok.addProperty("total", items.size());
            return ok;
        }
        if (route.has("whole") && route.get("whole").getAsBoolean() && node.isJsonObject()) {
            JsonObject whole = node.deepCopy().getAsJsonObject();
            whole.addProperty("errorCode", 0);
            whole.addProperty("message", "");
            return whole;
        }
        return ok(node);
    }

    private JsonObject append(String at, JsonObject body) {
        JsonElement node = node(at, true);
        if (!node.isJsonArray()) {
            return error(1, "not a list: " + at);
        }
        JsonObject item = body.deepCopy();
        if (!item.has("id")) {
            item.addProperty("id", nextId++);
        }
        node.getAsJsonArray().add(item);
        return ok(item);
    }

    private JsonObject update(String at, String id, JsonObject body) {
        JsonElement node = node(at, true);
        JsonObject target = null;
        if (node.isJsonArray()) {
            target = find(node.getAsJsonArray(), id);
        } else if (node.isJsonObject()) {
            target = node.getAsJsonObject();
        }
        if (target == null) {
            return error(1, "no item " + id + " at " + at);
        }
        for (Map.Entry<String, JsonElement> f : body.entrySet()) {
            target.add(f.getKey(), f.getValue());
        }
        return ok(target);
    }

    private JsonObject remove(String at, String id) {
        JsonElement node = node(at, false);
        if (node == null || !node.isJsonArray()) {
            return error(1, "not a list: " + at);
        }
        JsonObject item = find(node.getAsJsonArray(), id);
        if (item == null) {
            return error(1, "no item " + id);
        }
        node.getAsJsonArray().remove(item);
        return ok(item);
    }

    private JsonObject login(String at, JsonObject body) {
        String mobile = str(body, "mobile");
        JsonElement members = node(at, false);
        if (mobile == null || members == null || !members.isJsonArray()) {
            return error(1, "手机号不能为空");
        }
        for (JsonElement m : members.getAsJsonArray()) {
            JsonObject member = m.getAsJsonObject();
            if (!mobile.equals(str(member, "mobile"))) {
                continue;
            }
            String password = str(body, "password");
            String code = str(body, "code");
            boolean good = password != null ? password.equals(str(member, "password"))
                    : code != null && code.equals(smsCodes.get(mobile));
            if (!good) {
                return error(2, password != null ? "密码错误" : "验证码错误");
            }
            JsonObject answer = member.deepCopy();
            answer.remove("password");
            return ok(answer);
        }
        return error(3, "用户不存在");
    }

    private JsonObject sms(JsonObject body) {
        String mobile = str(body, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return error(1, "手机号格式不正确");
        }
        String code = String.valueOf(100000 + (nextId++ * 7919) % 900000);
        smsCodes.put(mobile, code);
        return ok(JsonNull.INSTANCE);
    }

    private JsonElement node(String at, boolean create) {
        JsonElement cur = store;
        String[] parts = at.split("/");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (cur.isJsonArray()) {
                cur = find(cur.getAsJsonArray(), p);
                if (cur == null) {
                    return null;
                }
                continue;
            }
            JsonObject o = cur.getAsJsonObject();
            if (!o.has(p)) {
                if (!create) {
                    return null;
                }
                o.add(p, i == parts.length - 1 ? new JsonArray() : new JsonObject());
            }
            cur = o.get(p);
        }
        return cur;
    }

    private static JsonObject find(JsonArray a, String id) {
        for (JsonElement e : a) {
            if (e.isJsonObject() && e.getAsJsonObject().has("id")
                    && e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean matches(JsonElement item, Map<String, String> params) {
        if (!item.isJsonObject()) {
            return true;
        }
        for (Map.Entry<String, String> p : params.entrySet()) {
            JsonElement v = item.getAsJsonObject().get(p.getKey());
            if (v != null && v.isJsonPrimitive() && !v.getAsString().equals(p.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> match(String pattern, String rel) {
        Matcher names = Pattern.compile("\\{(\\w+)\\}").matcher(pattern);
        StringBuilder re = new StringBuilder();
        java.util.List<String> keys = new java.util.ArrayList<>();
        int last = 0;
        while (names.find()) {
            re.append(Pattern.quote(pattern.substring(last, names.start()))).append("([^/]+)");
            keys.add(names.group(1));
            last = names.end();
        }
        re.append(Pattern.quote(pattern.substring(last))).append("/?");
        Matcher m = Pattern.compile(re.toString()).matcher(rel);
        if (!m.matches()) {
            return null;
        }
        Map<String, String> vars = new LinkedHashMap<>();
        for (int i = 0; i < keys.size(); i++) {
            vars.put(keys.get(i), m.group(i + 1));
        }
        return vars;
    }

    private static String fill(String at, Map<String, String> vars) {
        for (Map.Entry<String, String> v : vars.entrySet()) {
            at = at.replace("{" + v.getKey() + "}", v.getValue());
        }
        return at;
    }

    private static JsonObject readBody(HttpExchange ex, Map<String, String> params) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        JsonObject body = new JsonObject();
        if (text.startsWith("{")) {
            body = JsonParser.parseString(text).getAsJsonObject();
        } else if (!text.isEmpty()) {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(text, form);
            for (Map.Entry<String, String> f : form.entrySet()) {
                body.addProperty(f.getKey(), f.getValue());
            }
        }
        return body;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static int intParam(Map<String, String> params, String name, int def) {
        try {
            return Integer.parseInt(params.remove(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.addProperty("message", "");
        if (data.isJsonArray()) {
            o.add("items", data);
        } else if (!data.isJsonNull()) {
            o.add("item", data);
        }
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("message", message);
        return o;
    }
}
