// Stand-in for the app's REST backend (restapi/EndpointApi) and for Google's Places web service (autocomplete,
// details), which can't be had here. A JDK HTTP server on 127.0.0.1 keeps its data in memory, starting from the
// seed file (system property stub.seed, default stubs/seed.json): a JSON object of collections of JSON objects.
// The app reaches it through ApiAdapter when the system property backend.url is set to http://127.0.0.1:<port>.
// ID tokens are those of the sign-in stand-in, "stub-id-token." + uid, accepted for the uids of known users.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class Backend {

    static final String TOKEN_PREFIX = "stub-id-token.";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Route {
        JsonElement answer(Req r);
    }

    /** Ends a request with this HTTP status. */
    static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its query (names decoded, repeated names kept in order), JSON body and calling user. */
    static final class Req {
        final Map<String, List<String>> query = new HashMap<>();
        final JsonObject body;
        JsonObject user;

        Req(HttpExchange exchange) throws IOException {
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    query.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JsonElement parsed = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        }

        String str(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        Integer num(String name) {
            String value = str(name);
            return value == null ? null : Integer.valueOf(value);
        }

        int need(String name) {
            Integer value = num(name);
            if (value == null) throw new Status(400, "Missing parameter " + name);
            return value;
        }

        /** The values of a bracketed list parameter such as workgroupIds[]. */
        List<Integer> ids(String name) {
            return query.getOrDefault(name + "[]", new ArrayList<>()).stream().map(Integer::valueOf).collect(Collectors.toList());
        }
    }

    final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    Backend(JsonObject data) {
        this.data = data;
        Accounts.register(this);
        Posts.register(this);
        Production.register(this);
        GooglePlaces.register(this);
    }

    /** Starts a server on 127.0.0.1 at port (0: a free one) with a fresh copy of the seed data. */
    public static HttpServer start(int port) throws IOException {
        Backend backend;
        try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("stub.seed", "stubs/seed.json")), StandardCharsets.UTF_8)) {
            backend = new Backend(new JsonParser().parse(in).getAsJsonObject());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** A route that needs a valid ID token ("GET /v1/..."). */
    void on(String route, Route answer) {
        routes.put(route, answer);
    }

    /** A route that checks no token itself. */
    void open(String route, Route answer) {
        routes.put(route, answer);
        open.add(route);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            Route handler = routes.get(route);
            if (handler == null) throw new Status(404, "No route " + route);
            Req r = new Req(exchange);
            if (!open.contains(route)) {
                String uid = tokenUid(r);
                r.user = uid == null ? null : find("users", "uuid", uid);
                if (r.user == null) throw new Status(401, "Invalid ID token");
            }
            answer = handler.answer(r);
        } catch (Status e) {
            status = e.code;
            answer = obj("error", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = obj("error", e.toString());
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The uid of the request's ID token (query or body field idToken), or null. */
    static String tokenUid(Req r) {
        String token = r.str("idToken");
        if (token == null && r.body != null && r.body.has("idToken")) token = r.body.get("idToken").getAsString();
        return token != null && token.startsWith(TOKEN_PREFIX) && token.length() > TOKEN_PREFIX.length() ? token.substring(TOKEN_PREFIX.length()) : null;
    }

    // ---- store: collections of JSON objects with an int "id" ----

    JsonArray col(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    Stream<JsonObject> all(String name) {
        return StreamSupport.stream(col(name).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    Stream<JsonObject> all(String name, Predicate<JsonObject> filter) {
        return all(name).filter(filter);
    }

    JsonObject get(String name, int id) {
        return all(name, o -> i(o, "id") == id).findFirst().orElseThrow(() -> new Status(404, name + " " + id + " not found"));
    }

    JsonObject find(String name, String key, String value) {
        return all(name, o -> value.equals(s(o, key))).findFirst().orElse(null);
    }

    JsonObject insert(String name, JsonObject o) {
        int id = Math.max(lastIds.getOrDefault(name, 0), all(name).mapToInt(e -> i(e, "id")).max().orElse(0)) + 1;
        lastIds.put(name, id);
        o.addProperty("id", id);
        col(name).add(o);
        return o;
    }

    void remove(String name, Predicate<JsonObject> filter) {
        all(name, filter).collect(Collectors.toList()).forEach(col(name)::remove);
    }

    /** The ids of the workgroups userId belongs to. */
    Set<Integer> groupsOf(int userId) {
        return all("workgroups", g -> ints(g, "userIds").contains(userId)).map(g -> i(g, "id")).collect(Collectors.toSet());
    }

    String userName(int userId) {
        return all("users", u -> i(u, "id") == userId).map(u -> s(u, "userName")).findFirst().orElse(null);
    }

    // ---- JSON helpers ----

    static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsInt() == 1);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) o.getAsJsonArray(key).forEach(e -> list.add(e.getAsInt()));
        return list;
    }

    static boolean overlaps(Collection<Integer> a, Collection<Integer> b) {
        return a.stream().anyMatch(b::contains);
    }

    /** An object from key, value pairs; values are JSON elements, strings, numbers, booleans or null (left out). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < pairs.length; k += 2) {
            Object v = pairs[k + 1];
            String key = (String) pairs[k];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else if (v != null) o.addProperty(key, v.toString());
        }
        return o;
    }

    /** A copy of o without the given keys. */
    static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String key : keys) copy.remove(key);
        return copy;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) if (o.has(key)) copy.add(key, o.get(key).deepCopy());
        return copy;
    }

    static JsonArray arr(Stream<?> items) {
        JsonArray array = new JsonArray();
        items.forEach(item -> array.add(item instanceof JsonElement ? (JsonElement) item : GSON.toJsonTree(item)));
        return array;
    }

    static JsonObject respuesta(int value) {
        return obj("respuesta", value);
    }

    static JsonObject borrado() {
        return obj("borrado", "ok");
    }

    /** Applies the request's offset and limit, when given. */
    static <T> Stream<T> page(Stream<T> items, Req r) {
        Integer offset = r.num("offset"), limit = r.num("limit");
        Stream<T> skipped = offset == null ? items : items.skip(offset);
        return limit == null ? skipped : skipped.limit(limit);
    }

    /** Newest first by createdAt, then by id. */
    static int newestFirst(JsonObject a, JsonObject b) {
        int byDate = String.valueOf(s(b, "createdAt")).compareTo(String.valueOf(s(a, "createdAt")));
        return byDate != 0 ? byDate : Integer.compare(i(b, "id"), i(a, "id"));
    }

    /** The app's "yyyy-MM-dd HH:mm:ss" dates in the "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" form it reads back. */
    static String iso(String date) {
        return date != null && date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? date.replace(' ', 'T') + ".000Z" : date;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** A number the app sends as text ("2.5", "2,5", "" for none). */
    static double amount(String text) {
        return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim().replace(',', '.'));
    }
}
