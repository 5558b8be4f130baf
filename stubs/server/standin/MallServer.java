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
 * that answers the endpoints the app calls, from a JSON data file given by the run or test.
 *
 * The data file holds a "store" (a JSON tree) and "routes". A route names a method, a path pattern
 * after ".../api/v1/" with {placeholders}, and an action over the store:
 *   read    - answers the node at the store path (arrays are paged by ?page=&pagesize=, filtered by
 *             any query parameter that names a field of the items);
 *   append  - adds the request's fields as a new item (with a fresh "id") to the array at the path;
 *   update  - merges the request's fields into the node (or the item whose id is {id});
 *   remove  - takes the item whose id is {id} out of the array at the path;
 *   login   - checks "mobile"/"password" (or "code" sent by smscaptcha/send) against the members (fields renamed first);
 *   password - changes a member's password (see password());
 *   sms     - stores a fresh code for the mobile (the code is read back by tests at /standin/sms);
 *   smscheck - answers errorCode 0 when the request's "code" is the one sms gave its "mobile", else 2;
 *   captcha - answers a fresh number code for ?captchaId= as plain text;
 *   seckill - checks the body's captcha/captchaId, queues the request under a fresh token (+ "queue" fields; see seckill());
 *   cart    - puts an added gift/suit into the member's cart (see cart());
 *   route   - the shortest walk over a walkway graph from a point or id to an id or point, a part per floor (see walk());
 *   collect - files a copy of the thing at "item" in the "where" owner's list at the path, "drop" takes it out (see collect());
 *   draw    - answers an item drawn at random from the list at the path, counting the member's tries down (see draw());
 *             with "stock": "count" only items with some of that field left are drawn, the drawn one's counted down;
 *   tally   - a read whose items first get their counts of the entries of other lists that name them, whether
 *             the asker has one among them, or those entries' average of a field (see tally()).
 * An "append" route with "unique": [fields] refuses (errorCode 2) a request whose values of these fields an item has.
 * A route may have "query" (it takes only requests with these query values) and, for read, "where" (filters the
 * items by these fields, {placeholders} filled from the path).
 * An "update" route may name fixed fields to write with "set", and fields the request gives as a change with "add";
 * a filter value "all" or "" filters nothing.
 * A "read" route with "raw": true answers a stored text (e.g. an SVG map file) as it is; with "file": true the bytes of
 * the file whose path is stored there (e.g. a zip a test made), HTTP 404 when none is.
 * sms/smscheck take a GET's query as the request; a route's "status": [ok, fail] answers the outcome in "status" too.
 * A "read" route with "search": {"keyword": "name"} keeps the items whose name contains ?keyword=; with "wrap": "content"
 * it answers the list as item {"content": [...]}; with "sum": "count" it answers item {"count": the total of that field
 * over the items}. counts - item {"total": {k: items at "lists".k that "search" keeps}}.
 * A "sum" read with "text" answers the store node at that path instead, "{count}" in its texts filled with the total.
 * An "update" route with "match" finds its item by that field holding the "key" value instead of by id.
 * An "update" route whose "key" field holds a list of ids updates each of those items. "{base}" in answers is the
 * server's own address.
 * once - an "update" by the request's "key" field whose "set" fields are written once; again: errorCode 2, "done" message.
 * once's "check": {field: "api path#field"} refuses ("wrong") a request field unlike the one a GET of that path answers (e.g.
 * a pay password as sent); its "take": {field: ["api path#field"]} takes the item's amount off each number there first,
 * refused ("short") if one is less; a path no store holds is skipped.
 * A route's "decode": {"nickname": "nicknameEncoded"} keeps a URL-encoded request field as sent under the second name
 * and writes it decoded under its own.
 * A route with "whole": true whose action answers an item answers the item's fields at the top as well.
 * exists (a GET: the query's fields; "as": answer {as: true/false})/unlink answer whether items at the path have every field of the request / take those items out; with
 * "rename" the request's fields are renamed first (also for append; "list[].field" renames in each item of a list). An "append" route's "set" fields are added to
 * the new item ("{now}" = time in ms, "{nowsec}" in s, "@path/{field}" = a copy of that store node, other texts filled from the request),
 * its "defaults" likewise but only where the request lacks the field ("{nowSeconds}" = time in s). A "set" key "list[].field"
 * sets that field in each item of the request's list, filled from the item's own fields (e.g. a dish copied by its id).
 * days - one item per day, for the query's "count" field's number of days from the date its "from" field names: {date,
 *         the fields of the node at the path but its id} (e.g. a room type's price each night of a stay).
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
    private final Map<String, String> captchas = new LinkedHashMap<>();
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
                    JsonElement had = data.getAsJsonObject("store").get(e.getKey());
                    // a key given by several files (e.g. "orders" of several kinds) gets them all
                    if (had != null && had.isJsonArray() && e.getValue().isJsonArray()) {
                        had.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                    } else {
                        data.getAsJsonObject("store").add(e.getKey(), e.getValue());
                    }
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
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        if (answer.has("file")) {
            // a file route answers the bytes of the file whose path the store holds
            java.nio.file.Path file = answer.get("file").isJsonNull() ? null : Paths.get(answer.get("file").getAsString());
            if (file != null && Files.isRegularFile(file)) {
                out = Files.readAllBytes(file);
                type = "application/octet-stream";
            } else {
                status = 404;
                answer = error(404, "no file at " + rel);
            }
        }
        // a captcha answers its code as plain text
        // "{base}" in the data answers as this server's own address (e.g. a download link the app opens itself)
        if (out == null) {
            out = (answer.has("raw") ? answer.get("raw").getAsString() : GSON.toJson(answer))
                    .replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject route(String method, String rel, Map<String, String> params, JsonObject body) {
        JsonObject missed = null;
        for (JsonElement e : routes) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("method").getAsString().equalsIgnoreCase(method)) {
                continue;
            }
            Map<String, String> vars = match(r.get("path").getAsString(), rel);
            if (vars == null) {
                continue;
            }
            if (!queryMatches(r, params)) {
                continue;
            }
            vars.putAll(params);
            String at = r.has("at") ? fill(r.get("at").getAsString(), vars) : null;
            JsonObject answer = act(r, at, vars, params, r.has("decode") ? decoded(r, body) : body);
            if (r.has("whole") && answer.has("item") && answer.get("item").isJsonObject()) {
                // "whole" on a route that answers an item: its fields are answered at the top too (e.g. member/login)
                for (Map.Entry<String, JsonElement> f : answer.getAsJsonObject("item").entrySet()) {
                    if (!answer.has(f.getKey())) {
                        answer.add(f.getKey(), f.getValue());
                    }
                }
            }
            if (r.has("status")) {
                // "status": [ok, fail]: the outcome is answered in a field "status" too (e.g. a wifi portal's "1"/"0")
                answer.add("status", r.getAsJsonArray("status").get(answer.get("errorCode").getAsInt() == 0 ? 0 : 1));
            }
            // a path that holds no such item lets a later route of another part's data answer
            String msg = answer.has("message") ? answer.get("message").getAsString() : "";
            if (answer.has("errorCode") && answer.get("errorCode").getAsInt() == 1 && (msg.startsWith("no item") || msg.startsWith("no data"))) {
                missed = answer;
                continue;
            }
            return answer;
        }
        return missed;
    }

    private JsonObject act(JsonObject r, String at, Map<String, String> vars, Map<String, String> params,
                           JsonObject body) {
        String action = r.get("action").getAsString();
        switch (action) {
            case "read":
                Map<String, String> query = new LinkedHashMap<>(params);
                if (r.has("where")) {
                    for (Map.Entry<String, JsonElement> w : r.getAsJsonObject("where").entrySet()) {
                        query.put(w.getKey(), fill(w.getValue().getAsString(), vars));
                    }
                }
                JsonObject got = read(at, query, r);
                if (r.has("raw") && got.has("item") && got.get("item").isJsonPrimitive()) {
                    // a file (e.g. a floor's SVG map) is answered as it is stored
                    got.add("raw", got.remove("item"));
                }
                if (r.has("file")) {
                    // the bytes of the file at the stored path are answered (see handle)
                    JsonObject file = new JsonObject();
                    file.add("file", got.has("item") ? got.get("item") : JsonNull.INSTANCE);
                    return file;
                }
                return got;
            case "cart":
                return cart(at, r, body);
            case "append":
                if (r.has("unique")) {
                    // "unique": an item holding the same values of these fields as one already there is refused
                    JsonObject same = new JsonObject();
                    for (JsonElement k : r.getAsJsonArray("unique")) {
                        same.addProperty(k.getAsString(), String.valueOf(str(renamed(r, body), k.getAsString())));
                    }
                    if (!like(at, same, false).isEmpty()) {
                        return error(2, "already there at " + at);
                    }
                }
                return append(at, withSet(r, renamed(r, body), vars));
            case "exists":
                // a GET asks with its query; "as": the answer is {as: true/false} at the top
                JsonObject asked = body.size() > 0 ? body : GSON.toJsonTree(params).getAsJsonObject();
                boolean there = !like(at, renamed(r, asked), false).isEmpty();
                if (r.has("as")) {
                    JsonObject yes = ok(JsonNull.INSTANCE);
                    yes.addProperty(r.get("as").getAsString(), there);
                    return yes;
                }
                return ok(new JsonPrimitive(there));
            case "unlink":
                return like(at, renamed(r, body), true).isEmpty() ? error(1, "nothing like that at " + at)
                        : ok(JsonNull.INSTANCE);
            case "update":
                JsonObject fields = body.deepCopy();
                if (r.has("set")) {
                    // fixed fields the route writes besides the request's (e.g. a status)
                    for (Map.Entry<String, JsonElement> f : r.getAsJsonObject("set").entrySet()) {
                        fields.add(f.getKey(), f.getValue());
                    }
                }
                if (r.has("add")) {
                    // fields the request gives as a change (e.g. a count +1/-1) are added to the stored value
                    JsonElement old = node(at, false);
                    JsonObject target = old == null ? null : old.isJsonArray()
                            ? find(old.getAsJsonArray(), vars.get("id")) : old.getAsJsonObject();
                    for (JsonElement k : r.getAsJsonArray("add")) {
                        String key = k.getAsString();
                        if (target != null && fields.has(key) && target.has(key)) {
                            fields.addProperty(key, target.get(key).getAsInt() + fields.get(key).getAsInt());
                        }
                    }
                }
                // "key": the request field that names the item when the path holds no {id}
                String id = vars.containsKey("id") || !r.has("key") || body.get(r.get("key").getAsString()) instanceof JsonArray
                        ? vars.get("id") : str(body, r.get("key").getAsString());
                if (id == null && r.has("key") && body.get(r.get("key").getAsString()) instanceof JsonArray) {
                    // a "key" field holding a list of ids (e.g. newsIds) updates each of those items
                    JsonArray ids = fields.remove(r.get("key").getAsString()).getAsJsonArray();
                    for (JsonElement one : ids) {
                        update(at, one.getAsString(), fields);
                    }
                    return ok(ids);
                }
                if (r.has("match") && id != null) {
                    // "match": the item is the one whose field of that name holds the key (e.g. a WeChat unionid)
                    JsonElement list = node(at, false);
                    for (int i = 0; list != null && list.isJsonArray() && i < list.getAsJsonArray().size(); i++) {
                        JsonObject it = list.getAsJsonArray().get(i).getAsJsonObject();
                        if (id.equals(str(it, r.get("match").getAsString()))) {
                            id = str(it, "id");
                        }
                    }
                }
                return update(at, id, fields);
            case "remove":
                return remove(at, vars.get("id"));
            case "login":
                return login(at, renamed(r, body));
            case "password":
                return password(at, body);
            case "sms":
                return sms(renamed(r, body.size() > 0 ? body : GSON.toJsonTree(params).getAsJsonObject()));
            case "smscheck":
                // the code sms gave the mobile (fields renamed first, e.g. phone -> mobile, captcha -> code); a GET asks with its query
                JsonObject check = renamed(r, body.size() > 0 ? body : GSON.toJsonTree(params).getAsJsonObject());
                String sent = smsCodes.get(String.valueOf(str(check, "mobile")));
                return sent != null && sent.equals(str(check, "code")) ? ok(JsonNull.INSTANCE) : error(2, "验证码错误");
            case "captcha":
                return captcha(params.get("captchaId"));
            case "counts":
                return counts(r, params);
            case "seckill":
                return seckill(at, body, r, vars.get("sku"));
            case "days":
                return days(at, r, params);
            case "route":
                return walk(at, params);
            case "once":
                return once(at, r, body);
            case "collect":
                return collect(at, r, vars);
            case "draw":
                return draw(at, r, body);
            case "tally":
                return tally(r, at, vars, params, body);
            default:
                return error(1, "unknown action " + action);
        }
    }

    private JsonObject read(String at, Map<String, String> params, JsonObject route) {
        JsonElement node = node(at, false);
        if (node == null) {
            return error(1, "no data at " + at);
        }
        if (node.isJsonArray()) {
            JsonArray items = new JsonArray();
            for (JsonElement it : node.getAsJsonArray()) {
                if (matches(it, params) && searched(it, params, route)) {
                    items.add(it);
                }
            }
            if (route.has("sum")) {
                // "sum": the total of that field over the kept items (e.g. the pieces in a member's cart)
                String field = route.get("sum").getAsString();
                int sum = 0;
                for (JsonElement it : items) {
                    sum += it.getAsJsonObject().get(field).getAsInt();
                }
                JsonObject total = new JsonObject();
                total.addProperty(field, sum);
                if (route.has("text")) {
                    // e.g. "今日剩余奖品 {count} 份" with the prizes left
                    return ok(JsonParser.parseString(GSON.toJson(node(route.get("text").getAsString(), false))
                            .replace("{" + field + "}", String.valueOf(sum))));
                }
                return ok(total);
            }
            if (route.has("newest")) {
                // "newest": ordered by that field, largest first (of equals, the later stored first); the store keeps its order
                String by = route.get("newest").getAsString();
                java.util.List<JsonElement> order = new java.util.ArrayList<>();
                items.forEach(order::add);
                java.util.Collections.reverse(order);
                order.sort(java.util.Comparator.comparingLong((JsonElement e) -> e.isJsonObject() && e.getAsJsonObject().has(by)
                        ? e.getAsJsonObject().get(by).getAsLong() : 0).reversed());
                items = new JsonArray();
                for (JsonElement e : order) {
                    items.add(e);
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
            if (route.has("wrap")) {
                // the list answered inside an item object under that name (e.g. {"content": [...]})
                JsonObject wrapped = new JsonObject();
                wrapped.add(route.get("wrap").getAsString(), paged);
                return ok(wrapped);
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

    /** counts: item {"total": {name: number of items at each of the route's "lists" paths that match the query}}. */
    private JsonObject counts(JsonObject route, Map<String, String> params) {
        JsonObject total = new JsonObject();
        for (Map.Entry<String, JsonElement> l : route.getAsJsonObject("lists").entrySet()) {
            JsonElement list = node(l.getValue().getAsString(), false);
            int n = 0;
            for (int i = 0; list != null && list.isJsonArray() && i < list.getAsJsonArray().size(); i++) {
                JsonElement it = list.getAsJsonArray().get(i);
                if (searched(it, params, route)) {
                    n++;
                }
            }
            total.addProperty(l.getKey(), n);
        }
        JsonObject item = new JsonObject();
        item.add("total", total);
        return ok(item);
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

    /**
     * password: {memberId, oldPassword, password, verify: true} changes a member's password when the old one matches;
     * {phone, password, verify: false} (after an SMS check) sets the password of the member with that mobile.
     */
    private JsonObject password(String at, JsonObject body) {
        JsonElement members = node(at, false);
        boolean verify = body.has("verify") && body.get("verify").getAsBoolean();
        String key = verify ? str(body, "memberId") : str(body, "phone");
        for (int i = 0; members != null && members.isJsonArray() && i < members.getAsJsonArray().size(); i++) {
            JsonObject member = members.getAsJsonArray().get(i).getAsJsonObject();
            if (key == null || !key.equals(str(member, verify ? "id" : "mobile"))) {
                continue;
            }
            if (verify && !String.valueOf(str(body, "oldPassword")).equals(str(member, "password"))) {
                return error(2, "原密码错误");
            }
            if (str(body, "password") == null) {
                return error(1, "密码不能为空");
            }
            member.addProperty("password", str(body, "password"));
            return ok(JsonNull.INSTANCE);
        }
        return error(3, "用户不存在");
    }

    /** The request's fields with the names the route's "rename" gives (e.g. unfollowMemberId -> followMemberId). */
    private static JsonObject renamed(JsonObject route, JsonObject body) {
        JsonObject out = body.deepCopy();
        if (route.has("rename")) {
            for (Map.Entry<String, JsonElement> n : route.getAsJsonObject("rename").entrySet()) {
                if (out.has(n.getKey())) {
                    out.add(n.getValue().getAsString(), out.remove(n.getKey()));
                }
                // "list[].field": the field of each object in the list (e.g. items[].serviceName)
                String[] inList = n.getKey().split("\\[\\]\\.", 2);
                if (inList.length == 2 && out.has(inList[0]) && out.get(inList[0]).isJsonArray()) {
                    for (JsonElement it : out.getAsJsonArray(inList[0])) {
                        if (it.isJsonObject() && it.getAsJsonObject().has(inList[1])) {
                            it.getAsJsonObject().add(n.getValue().getAsString(), it.getAsJsonObject().remove(inList[1]));
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * The new item of an "append" with the route's "set" fields: "{now}" is the time in ms, "@path/{field}" a copy of
     * the store node there (null when missing), other texts are filled from the request's fields.
     */
    private JsonObject withSet(JsonObject route, JsonObject body, Map<String, String> pathVars) {
        if (!route.has("set") && !route.has("defaults")) {
            return body;
        }
        // the path's {placeholders} fill too (e.g. a restaurant id), the request's fields win
        Map<String, String> vars = new LinkedHashMap<>(pathVars);
        for (Map.Entry<String, JsonElement> f : body.entrySet()) {
            if (f.getValue().isJsonPrimitive()) {
                vars.put(f.getKey(), f.getValue().getAsString());
            }
        }
        JsonObject out = body.deepCopy();
        // "defaults" fill only the fields the request lacks, "set" fields are always written
        java.util.List<Map.Entry<String, JsonElement>> given = new java.util.ArrayList<>();
        if (route.has("defaults")) {
            for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("defaults").entrySet()) {
                if (!body.has(f.getKey())) {
                    given.add(f);
                }
            }
        }
        if (route.has("set")) {
            given.addAll(route.getAsJsonObject("set").entrySet());
        }
        for (Map.Entry<String, JsonElement> f : given) {
            String[] inList = f.getKey().split("\\[\\]\\.", 2);
            if (inList.length == 2 && out.get(inList[0]) instanceof JsonArray) {
                // "list[].field": set in each item of the list, filled from that item's fields (e.g. "@.../{dishesId}")
                JsonObject each = new JsonObject();
                each.add("set", new JsonObject());
                each.getAsJsonObject("set").add(inList[1], f.getValue());
                for (JsonElement it : out.getAsJsonArray(inList[0])) {
                    if (it.isJsonObject()) {
                        it.getAsJsonObject().add(inList[1], withSet(each, it.getAsJsonObject(), pathVars).get(inList[1]));
                    }
                }
                continue;
            }
            JsonElement v = f.getValue();
            String text = v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? v.getAsString() : null;
            if ("{now}".equals(text)) {
                v = new JsonPrimitive(System.currentTimeMillis());
            } else if ("{nowSeconds}".equals(text)) {
                v = new JsonPrimitive(System.currentTimeMillis() / 1000);
            } else if ("{nowsec}".equals(text)) {
                v = new JsonPrimitive(System.currentTimeMillis() / 1000);
            } else if (text != null && text.startsWith("@")) {
                JsonElement got = node(fill(text.substring(1), vars), false);
                v = got == null ? JsonNull.INSTANCE : got.deepCopy();
            } else if (text != null) {
                v = new JsonPrimitive(fill(text, vars));
            }
            out.add(f.getKey(), v);
        }
        return out;
    }

    /** The items at the path that have every primitive field of the request (taken out of the list when asked). */
    private java.util.List<JsonElement> like(String at, JsonObject fields, boolean take) {
        java.util.List<JsonElement> found = new java.util.ArrayList<>();
        JsonElement list = node(at, false);
        if (list == null || !list.isJsonArray()) {
            return found;
        }
        for (JsonElement it : list.getAsJsonArray()) {
            boolean same = it.isJsonObject();
            for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
                JsonElement v = same ? it.getAsJsonObject().get(f.getKey()) : null;
                if (f.getValue().isJsonPrimitive()
                        && (v == null || !v.isJsonPrimitive() || !v.getAsString().equals(f.getValue().getAsString()))) {
                    same = false;
                }
            }
            if (same) {
                found.add(it);
            }
        }
        if (take) {
            for (JsonElement it : found) {
                list.getAsJsonArray().remove(it);
            }
        }
        return found;
    }

    /** A route with "query": {"type": "creditshop"} takes only requests whose query has those values. */
    private static boolean queryMatches(JsonObject route, Map<String, String> params) {
        if (route.has("query")) {
            for (Map.Entry<String, JsonElement> q : route.getAsJsonObject("query").entrySet()) {
                if (!q.getValue().getAsString().equals(params.get(q.getKey()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Puts {addedId, itemType, count, cartId, memberId} into a cart: the member's cart (in the route's "carts" list,
     * made with the member's id when missing) gets an item {id, cartId, count, checked, <itemType>: the thing with id addedId from the
     * route's "from".<itemType> list} in the list at the path, or a bigger count when it holds that thing already.
     * Answers the cart.
     */
    private JsonObject cart(String at, JsonObject route, JsonObject body) {
        String type = str(body, "itemType");
        String added = str(body, "addedId");
        JsonObject fromPaths = route.getAsJsonObject("from");
        JsonElement things = type == null || !fromPaths.has(type) ? null : node(fromPaths.get(type).getAsString(), false);
        JsonObject thing = things != null && things.isJsonArray() ? find(things.getAsJsonArray(), added) : null;
        if (thing == null) {
            return error(1, "no " + type + " " + added);
        }
        JsonArray carts = node(route.get("carts").getAsString(), true).getAsJsonArray();
        JsonObject cart = str(body, "cartId") != null ? find(carts, str(body, "cartId")) : null;
        for (int i = 0; cart == null && i < carts.size(); i++) {
            JsonObject c = carts.get(i).getAsJsonObject();
            if (str(body, "memberId") != null && str(body, "memberId").equals(str(c, "memberId"))) {
                cart = c;
            }
        }
        if (cart == null) {
            // a member's new cart takes the member's id, so member/{m}/.../cart can read it at carts/{m}
            cart = new JsonObject();
            if (str(body, "memberId") != null) {
                cart.addProperty("id", body.get("memberId").getAsInt());
                cart.addProperty("memberId", body.get("memberId").getAsInt());
            } else {
                cart.addProperty("id", nextId++);
            }
            carts.add(cart);
        }
        int count = body.has("count") ? body.get("count").getAsInt() : 1;
        JsonArray items = node(at, true).getAsJsonArray();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            if (str(it, "cartId").equals(str(cart, "id")) && it.has(type)
                    && str(it.getAsJsonObject(type), "id").equals(added)) {
                it.addProperty("count", it.get("count").getAsInt() + count);
                return ok(cart);
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", nextId++);
        item.add("cartId", cart.get("id"));
        item.addProperty("count", count);
        item.addProperty("checked", true);
        item.add(type, thing.deepCopy());
        items.add(item);
        return ok(cart);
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

    /** captcha: a fresh 4-digit code for the captchaId, answered as plain text (the app draws it). */
    private JsonObject captcha(String captchaId) {
        String code = String.valueOf(1000 + (nextId++ * 7919) % 9000);
        captchas.put(String.valueOf(captchaId), code);
        JsonObject raw = ok(JsonNull.INSTANCE);
        raw.addProperty("raw", code);
        return raw;
    }

    /**
     * seckill: checks the body's captcha against the code given for its captchaId (used once), then
     * queues the request at the path under a fresh token with the route's "queue" fields (status...).
     * With "skus"/"in" (the sales and their sku lists) the sku {sku} must hold the count in its stockNum, else the
     * "soldOut" fields are queued, and the member's queued counts with the "queue" status plus this one must stay
     * within its limitNum, else the "overLimit" fields; a queued success lowers the stockNum.
     */
    private JsonObject seckill(String at, JsonObject body, JsonObject route, String skuId) {
        String code = captchas.remove(String.valueOf(str(body, "captchaId")));
        if (code == null || !code.equals(str(body, "captcha"))) {
            return error(1, "验证码错误");
        }
        JsonObject entry = body.deepCopy();
        entry.remove("captcha");
        String token = "T" + nextId++;
        entry.addProperty("id", token);
        entry.addProperty("token", token);
        JsonObject outcome = route.has("queue") ? route.getAsJsonObject("queue") : new JsonObject();
        JsonElement sales = route.has("skus") ? node(route.get("skus").getAsString(), false) : null;
        for (int i = 0; sales != null && sales.isJsonArray() && i < sales.getAsJsonArray().size(); i++) {
            JsonElement skus = sales.getAsJsonArray().get(i).getAsJsonObject().get(route.get("in").getAsString());
            JsonObject sku = skus != null && skus.isJsonArray() ? find(skus.getAsJsonArray(), skuId) : null;
            if (sku == null) {
                continue;
            }
            int count = body.has("count") ? body.get("count").getAsInt() : 1;
            int had = 0;
            for (JsonElement q : node(at, true).getAsJsonArray()) {
                JsonObject o = q.getAsJsonObject();
                if (skuId.equals(str(o, "skuId")) && String.valueOf(str(body, "memberId")).equals(str(o, "memberId"))
                        && outcome.get("status").equals(o.get("status"))) {
                    had += o.get("count").getAsInt();
                }
            }
            entry.addProperty("skuId", skuId);
            if (count > sku.get("stockNum").getAsInt()) {
                outcome = route.getAsJsonObject("soldOut");
            } else if (had + count > sku.get("limitNum").getAsInt()) {
                outcome = route.getAsJsonObject("overLimit");
            } else {
                sku.addProperty("stockNum", sku.get("stockNum").getAsInt() - count);
            }
        }
        for (Map.Entry<String, JsonElement> f : outcome.entrySet()) {
            entry.add(f.getKey(), f.getValue());
        }
        node(at, true).getAsJsonArray().add(entry);
        JsonObject item = new JsonObject();
        item.addProperty("token", token);
        return ok(item);
    }

    /** days: one item per day from the query's "from" date for its "count" of days, each {date, the node's fields but id}. */
    private JsonObject days(String at, JsonObject route, Map<String, String> params) {
        JsonElement node = node(at, false);
        String from = params.get(route.get("from").getAsString());
        if (node == null || !node.isJsonObject() || from == null || from.length() < 10) {
            return error(1, "no data at " + at);
        }
        java.time.LocalDate day = java.time.LocalDate.parse(from.substring(0, 10));
        int count = intParam(params, route.get("count").getAsString(), 1);
        JsonArray items = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject item = node.getAsJsonObject().deepCopy();
            item.remove("id");
            item.addProperty("date", day.plusDays(i).toString());
            items.add(item);
        }
        return ok(items);
    }

    /**
     * route: Dijkstra over the walkway graph at the path ("points" {id, floor, x, y}, a point with a map element's id being
     * where that shop, space or lift is reached; "links" [id, id], one between floors counting "lift" map units; "scale" mm
     * a map unit; "floors" names) from ?id1= or the point nearest ?point=/pointS= "x,y,floor" (floor 0: ?z1=) to ?id2= or
     * ?pointE=; answered as the map's navigation reads it: "pointList" a part per floor, distances in mm.
     */
    private JsonObject walk(String at, Map<String, String> params) {
        JsonObject g = node(at, false).getAsJsonObject();
        Map<String, JsonObject> pts = new LinkedHashMap<>();
        for (JsonElement p : g.getAsJsonArray("points")) {
            pts.put(str(p.getAsJsonObject(), "id"), p.getAsJsonObject());
        }
        JsonObject start = spot(params.containsKey("point") ? params.get("point") : params.get("pointS"), params.get("z1"), pts);
        JsonObject end = spot(params.get("pointE"), null, pts);
        String from = start != null ? str(start, "near") : params.get("id1");
        String to = end != null ? str(end, "near") : params.get("id2");
        Map<String, Double> dist = new LinkedHashMap<>();
        Map<String, String> prev = new LinkedHashMap<>();
        java.util.Set<String> done = new java.util.HashSet<>();
        String cur = pts.containsKey(from) && pts.containsKey(to) ? from : null;
        dist.put(from, 0.0);
        while (cur != null && !cur.equals(to)) {
            done.add(cur);
            for (JsonElement l : g.getAsJsonArray("links")) {
                String a = l.getAsJsonArray().get(0).getAsString(), b = l.getAsJsonArray().get(1).getAsString();
                String next = a.equals(cur) ? b : b.equals(cur) ? a : null;
                if (next == null || done.contains(next)) {
                    continue;
                }
                JsonObject p = pts.get(cur), q = pts.get(next);
                double d = dist.get(cur) + (str(p, "floor").equals(str(q, "floor")) ? Math.hypot(p.get("x").getAsDouble()
                        - q.get("x").getAsDouble(), p.get("y").getAsDouble() - q.get("y").getAsDouble()) : g.get("lift").getAsDouble());
                if (!dist.containsKey(next) || d < dist.get(next)) {
                    dist.put(next, d);
                    prev.put(next, cur);
                }
            }
            cur = null;
            for (Map.Entry<String, Double> e : dist.entrySet()) {
                if (!done.contains(e.getKey()) && (cur == null || e.getValue() < dist.get(cur))) {
                    cur = e.getKey();
                }
            }
        }
        if (cur == null) {
            return error(1, "no way from " + from + " to " + to);
        }
        java.util.LinkedList<JsonObject> way = new java.util.LinkedList<>();
        for (String id = to; id != null; id = prev.get(id)) {
            way.addFirst(pts.get(id));
        }
        if (start != null) {
            way.addFirst(start);
        }
        if (end != null) {
            way.addLast(end);
        }
        // a part per floor: its coordinates and the mm walked on it
        JsonArray parts = new JsonArray();
        JsonObject part = null, last = null;
        long total = 0;
        for (JsonObject p : way) {
            if (part == null || !str(p, "floor").equals(str(part, "floor"))) {
                part = new JsonObject();
                part.addProperty("floor", str(p, "floor"));
                part.addProperty("mallId", 0);
                part.addProperty("currentDistance", 0);
                part.add("routeCoordinates", new JsonArray());
                parts.add(part);
                last = null;
            }
            double dx = last == null ? 0 : p.get("x").getAsDouble() - last.get("x").getAsDouble();
            double dy = last == null ? 0 : p.get("y").getAsDouble() - last.get("y").getAsDouble();
            if (last == null || dx != 0 || dy != 0) {
                long mm = Math.round(Math.hypot(dx, dy) * g.get("scale").getAsDouble());
                part.addProperty("currentDistance", part.get("currentDistance").getAsLong() + mm);
                total += mm;
                JsonObject c = new JsonObject();
                c.addProperty("x", str(p, "x"));
                c.addProperty("y", str(p, "y"));
                c.addProperty("z", str(p, "floor"));
                part.getAsJsonArray("routeCoordinates").add(c);
            }
            last = p;
        }
        for (int i = 0; i < parts.size(); i++) {
            JsonObject one = parts.get(i).getAsJsonObject();
            one.addProperty("description", "步行约" + Math.round(one.get("currentDistance").getAsLong() / 1000.0) + "米"
                    + (i + 1 < parts.size() ? "，乘电梯到" + str(g.getAsJsonObject("floors"), str(parts.get(i + 1).getAsJsonObject(), "floor")) : "到达"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("distance", String.valueOf(total));
        answer.addProperty("currentDistance", String.valueOf(total));
        // reached: the start is at the end's point already
        answer.addProperty("reach", way.size() - (start != null ? 1 : 0) - (end != null ? 1 : 0) == 1 ? "1" : "0");
        answer.addProperty("currentReach", str(answer, "reach"));
        answer.add("pointList", parts);
        return ok(answer);
    }

    /** walk()'s "x,y,floor[,mall]" (floor 0: the given one) as a point, "near" naming the graph's nearest point on its floor. */
    private static JsonObject spot(String text, String floor, Map<String, JsonObject> pts) {
        if (text == null) {
            return null;
        }
        String[] v = text.split(",");
        JsonObject s = new JsonObject();
        s.addProperty("x", v[0]);
        s.addProperty("y", v[1]);
        s.addProperty("floor", Double.parseDouble(v[2]) == 0 && floor != null ? floor : v[2]);
        double best = Double.MAX_VALUE;
        for (JsonObject p : pts.values()) {
            double d = Math.hypot(p.get("x").getAsDouble() - s.get("x").getAsDouble(), p.get("y").getAsDouble() - s.get("y").getAsDouble());
            if (str(p, "floor").equals(str(s, "floor")) && d < best) {
                best = d;
                s.addProperty("near", str(p, "id"));
            }
        }
        return s;
    }

    /**
     * once: an "update" of the item whose id the request's "key" field holds that writes the route's "set" fields only
     * once: an item holding them already answers errorCode 2 with the route's "done" message (e.g. a till order paid).
     */
    private JsonObject once(String at, JsonObject route, JsonObject body) {
        String id = str(body, route.get("key").getAsString());
        JsonElement list = node(at, false);
        JsonObject item = list != null && list.isJsonArray() && id != null ? find(list.getAsJsonArray(), id) : null;
        if (item == null) {
            return error(1, "no item " + id + " at " + at);
        }
        boolean done = true;
        JsonObject fields = body.deepCopy();
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) {
            done = done && f.getValue().equals(item.get(f.getKey()));
            fields.add(f.getKey(), f.getValue());
        }
        JsonObject refused = done ? null : paid(route, item, body);
        if (refused != null) {
            return refused;
        }
        return done ? error(2, route.get("done").getAsString()) : update(at, id, fields);
    }

    /** once's "check" and "take" (paths filled from the request): answers the refusal, or null once the amount is taken. */
    private JsonObject paid(JsonObject route, JsonObject item, JsonObject body) {
        Map<String, String> vars = new LinkedHashMap<>();
        body.entrySet().forEach(f -> vars.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : ""));
        JsonObject none = new JsonObject();
        for (Map.Entry<String, JsonElement> c : (route.has("check") ? route.getAsJsonObject("check") : none).entrySet()) {
            String at = readAt(fill(c.getValue().getAsString(), vars));
            JsonElement kept = at == null ? null : node(at, false);
            if (kept == null || !kept.equals(body.get(c.getKey()))) {
                return error(2, route.get("wrong").getAsString());
            }
        }
        for (int pass = 0; pass < 2; pass++) {
            // the first pass only looks whether every number holds the amount, the second takes it off
            for (Map.Entry<String, JsonElement> t : (route.has("take") ? route.getAsJsonObject("take") : none).entrySet()) {
                java.math.BigDecimal amount = new java.math.BigDecimal(str(item, t.getKey()));
                for (JsonElement p : t.getValue().getAsJsonArray()) {
                    String path = readAt(fill(p.getAsString(), vars));
                    if (path == null) {
                        continue;
                    }
                    JsonElement owner = node(path.substring(0, path.lastIndexOf('/')), false);
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    String had = owner != null && owner.isJsonObject() ? str(owner.getAsJsonObject(), name) : null;
                    if (had == null || new java.math.BigDecimal(had).compareTo(amount) < 0) {
                        return error(3, route.get("short").getAsString());
                    }
                    if (pass == 1) {
                        owner.getAsJsonObject().addProperty(name, new java.math.BigDecimal(had).subtract(amount).toPlainString());
                    }
                }
            }
        }
        return null;
    }

    /**
     * "api path#field": the store path of the field in the node that a GET of the api path reads (the first "read" route
     * whose node is there, as route() lets a later part's data answer), or null when no store holds it.
     */
    private String readAt(String path) {
        String[] p = path.split("#", 2);
        for (JsonElement e : routes) {
            JsonObject r = e.getAsJsonObject();
            Map<String, String> vars = match(r.get("path").getAsString(), p[0]);
            String at = vars == null || !r.has("at") ? null : fill(r.get("at").getAsString(), vars);
            if (at != null && "GET".equals(r.get("method").getAsString()) && "read".equals(r.get("action").getAsString())
                    && queryMatches(r, vars) && node(at, false) != null) {
                return at + "/" + p[1];
            }
        }
        return null;
    }

    /**
     * "decode": {"nickname": "nicknameEncoded"}: the request's URL-encoded field is kept as sent under the second name
     * and written decoded under its own (as the app decodes it: "+" is a space).
     */
    private static JsonObject decoded(JsonObject route, JsonObject body) {
        JsonObject out = body.deepCopy();
        for (Map.Entry<String, JsonElement> d : route.getAsJsonObject("decode").entrySet()) {
            String sent = str(body, d.getKey());
            if (sent != null) {
                out.addProperty(d.getValue().getAsString(), sent);
                out.addProperty(d.getKey(), URLDecoder.decode(sent, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /**
     * collect: writes the route's "set" fields (e.g. isCared) into the thing at its "item" path and puts an entry
     * {id, the "where" fields (e.g. memberId), "as": a copy of the thing} into the list at the path, in place of the
     * owner's entry for that thing; with "drop": true the owner's entry for it is only taken out. Answers the thing.
     */
    private JsonObject collect(String at, JsonObject route, Map<String, String> vars) {
        JsonElement thing = node(fill(route.get("item").getAsString(), vars), false);
        if (thing == null || !thing.isJsonObject()) {
            return error(1, "no item " + vars.get("id") + " at " + route.get("item").getAsString());
        }
        String as = route.get("as").getAsString();
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId++);
        for (Map.Entry<String, JsonElement> w : route.getAsJsonObject("where").entrySet()) {
            entry.addProperty(w.getKey(), fill(w.getValue().getAsString(), vars));
        }
        JsonArray list = node(at, true).getAsJsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject had = list.get(i).getAsJsonObject();
            boolean same = had.has(as) && String.valueOf(str(thing.getAsJsonObject(), "id"))
                    .equals(str(had.getAsJsonObject(as), "id"));
            for (Map.Entry<String, JsonElement> w : route.getAsJsonObject("where").entrySet()) {
                same = same && entry.get(w.getKey()).getAsString().equals(str(had, w.getKey()));
            }
            if (same) {
                list.remove(i);
            }
        }
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) {
            thing.getAsJsonObject().add(f.getKey(), f.getValue());
        }
        if (!route.has("drop")) {
            entry.add(as, thing.deepCopy());
            list.add(entry);
        }
        return ok(thing);
    }

    /**
     * draw: an item drawn at random from the list at the path ("wrap": answered inside an item under that name). With
     * "count": {"at", "key", "field", "start", "none"} the asking member's item in the list at count.at (its id is the
     * request's "key" field; a member without one gets {id, key, field: start}) has that field counted down first; when
     * it is 0 nothing is drawn and the node at "none" is answered (-1 counts nothing down).
     */
    private JsonObject draw(String at, JsonObject route, JsonObject body) {
        JsonElement prizes = node(at, false);
        String stock = route.has("stock") ? route.get("stock").getAsString() : null;
        JsonArray all = new JsonArray();
        for (int i = 0; prizes != null && prizes.isJsonArray() && i < prizes.getAsJsonArray().size(); i++) {
            JsonElement p = prizes.getAsJsonArray().get(i);
            if (stock == null || p.getAsJsonObject().get(stock).getAsInt() > 0) {
                all.add(p);
            }
        }
        if (all.size() == 0) {
            return error(1, "no data at " + at);
        }
        if (route.has("count")) {
            JsonObject count = route.getAsJsonObject("count");
            String key = count.get("key").getAsString();
            String field = count.get("field").getAsString();
            JsonArray members = node(count.get("at").getAsString(), true).getAsJsonArray();
            JsonObject mine = find(members, str(body, key));
            if (mine == null) {
                mine = new JsonObject();
                mine.add("id", body.get(key));
                mine.add(key, body.get(key));
                mine.add(field, count.get("start"));
                members.add(mine);
            }
            int left = mine.get(field).getAsInt();
            if (left == 0) {
                return ok(node(count.get("none").getAsString(), false));
            }
            if (left > 0) {
                mine.addProperty(field, left - 1);
            }
        }
        JsonElement drawn = all.get(java.util.concurrent.ThreadLocalRandom.current().nextInt(all.size()));
        if (stock != null) {
            drawn.getAsJsonObject().addProperty(stock, drawn.getAsJsonObject().get(stock).getAsInt() - 1);
        }
        drawn = drawn.deepCopy();
        if (route.has("wrap")) {
            JsonObject wrapped = new JsonObject();
            wrapped.add(route.get("wrap").getAsString(), drawn);
            return ok(wrapped);
        }
        return ok(drawn);
    }

    /**
     * tally: a read whose items (the list at the path, or the one item there) first get, for each field of "tally":
     * {field: {"at": list, "by": field}}, the number of entries in that list whose "by" field holds the item's id (e.g. a
     * post's commentCount from the stored comments); with "mine": field, true/false whether one of those entries holds the
     * query's value of that field (e.g. a post's praised for ?memberId=). "{id}" in "at" is the item's id and a list
     * without "by" counts whole (e.g. a restaurant's own comments); "mean": field answers that field's average (one
     * decimal, 0 for none). "newest": the list is read ordered by that field, largest first (of equals, the later stored first).
     */
    private JsonObject tally(JsonObject r, String at, Map<String, String> vars, Map<String, String> params, JsonObject body) {
        JsonElement node = node(at, false);
        java.util.List<JsonElement> items = new java.util.ArrayList<>();
        if (node != null && node.isJsonArray()) {
            node.getAsJsonArray().forEach(items::add);
        } else if (node != null && node.isJsonObject()) {
            items.add(node);
        }
        for (JsonElement it : items) {
            String id = it.isJsonObject() ? str(it.getAsJsonObject(), "id") : null;
            for (Map.Entry<String, JsonElement> t : r.getAsJsonObject("tally").entrySet()) {
                JsonObject how = t.getValue().getAsJsonObject();
                JsonObject naming = new JsonObject();
                if (how.has("by")) {
                    naming.addProperty(how.get("by").getAsString(), id);
                }
                if (how.has("mine")) {
                    // "mine": such entries must also hold the asker's value of that field (?memberId=)
                    naming.addProperty(how.get("mine").getAsString(), String.valueOf(params.get(how.get("mine").getAsString())));
                }
                java.util.List<JsonElement> named = id == null ? new java.util.ArrayList<>()
                        : like(how.get("at").getAsString().replace("{id}", id), naming, false);
                if (how.has("mine")) {
                    // a flag instead of a count: whether the asker has one
                    it.getAsJsonObject().addProperty(t.getKey(), !named.isEmpty());
                    continue;
                }
                Number value = named.size();
                if (how.has("mean")) {
                    double sum = 0;
                    for (JsonElement n : named) {
                        sum += n.getAsJsonObject().get(how.get("mean").getAsString()).getAsDouble();
                    }
                    value = named.isEmpty() ? 0 : Math.round(sum * 10 / named.size()) / 10.0;
                }
                it.getAsJsonObject().addProperty(t.getKey(), value);
            }
        }
        JsonObject asRead = r.deepCopy();
        asRead.addProperty("action", "read");
        return act(asRead, at, vars, params, body);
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

    /** A read route with "search": {"keyword": "name"} keeps the items whose name holds the ?keyword= text. */
    private static boolean searched(JsonElement item, Map<String, String> params, JsonObject route) {
        if (!route.has("search") || !item.isJsonObject()) {
            return true;
        }
        for (Map.Entry<String, JsonElement> s : route.getAsJsonObject("search").entrySet()) {
            String want = params.get(s.getKey());
            JsonElement v = item.getAsJsonObject().get(s.getValue().getAsString());
            if (want != null && !want.isEmpty() && (v == null || !v.isJsonPrimitive() || !v.getAsString().contains(want))) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(JsonElement item, Map<String, String> params) {
        if (!item.isJsonObject()) {
            return true;
        }
        for (Map.Entry<String, String> p : params.entrySet()) {
            JsonElement v = item.getAsJsonObject().get(p.getKey());
            // an empty value ("type=&category=") means no filter
            if (v != null && v.isJsonPrimitive() && !p.getValue().isEmpty() && !"all".equals(p.getValue()) && !v.getAsString().equals(p.getValue())) {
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
