/*
 * Stands in for the app's servers (the *.example hosts: recipe content, accounts and notes,
 * configuration, consent check, audio, images, telemetry). It is not the real service: it answers
 * every call the app makes from the data files in stubs/server/data/ (on the class path as
 * /server/data/, else read from ./stubs/server/data/) and keeps accounts, notes and the received
 * requests in memory. It listens on 127.0.0.1 only.
 *
 * The app reaches it when the system property recipeteller.server holds its base URL: the app's
 * OkHttp client then sends every request here with the host it meant in X-Original-Host, and this
 * server routes by that host, the path and the method.
 *
 * Start (from the project folder, port 8123 when none is given; prints the base URL):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar stubs/server/RecipeServer.java 8123
 * In-process: RecipeServer.start(0) (0 = a free port), baseUrl(), received().
 *
 * The consent check rejects a TC string that starts with "REJECT" (rejectPrefix in consent.json).
 * Account calls with a token RegUser did not hand out (since this server started) answer
 * {"response_code":400}.
 * A search-v2 query "fail" answers HTTP 500 with a plain-text body (a failed search request).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class RecipeServer {

    /**
     * One request as it arrived: host is the X-Original-Host the app sent, path is decoded and
     * starts with "/", body is the raw text.
     */
    public static final class Received {
        public final String method;
        public final String host;
        public final String path;
        public final String body;

        Received(String method, String host, String path, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }
    }

    /** Hosts of the recipe content API, accounts and legacy stats (one backend under several names). */
    private static final Set<String> CONTENT_HOSTS = Set.of("cdn-ricette.appvendor.example",
            "cdn-ricette.example", "cdn-ricette.recipes.example", "content.host.example");
    /** Hosts the app loads only images from (cdn.recipes.example also serves JSON routes). */
    private static final Set<String> IMAGE_HOSTS = Set.of("cloudimage.example", "cloudimage.recipes.example",
            "images.example", "images.recipes.example", "images.cookbook.example", "cdn.recipes.example",
            "static.cdn-host.example");
    private static final String SEASONAL = "v2/s3-data/irondb/_db_/ricette/seasonalList/";
    private static final String AUDIO = "app_api_content/ricette_parlanti/audio_v1/";
    /** Steps per body_N.json chunk, as DetailViewLettura counts them. */
    private static final int STEPS_PER_CHUNK = 6;
    private static final String[] SUMMARY_KEYS = {"titolo", "rif_ricetta", "foto", "s3_image", "altImage",
            "categoria", "difficolta", "tempo_short", "tempo_richiesto", "num_persone"};
    private static final String[] SEARCH_KEYS = {"titolo", "rif_ricetta", "altImage", "foto", "categoria",
            "tempo_short", "difficolta", "s3_image", "tempo_richiesto"};
    private static final String[] STARRED_KEYS = {"rif_ricetta", "titolo", "foto", "difficolta", "tempo_short",
            "tempo_richiesto", "s3_image"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final JsonArray categories;
    private final List<JsonObject> recipes = new ArrayList<>();
    private final JsonObject sections;
    private final JsonObject statics;
    private final JsonObject consent;
    private final byte[] placeholderPng = png(64, 0xD9A066);
    private final List<Received> received = new CopyOnWriteArrayList<>();
    /** user type + id -> token; its values are the tokens handed out. */
    private final Map<String, String> tokensByUser = new ConcurrentHashMap<>();
    /** token + "\n" + rif -> note text. */
    private final Map<String, String> notes = new ConcurrentHashMap<>();

    private RecipeServer(int port) throws IOException {
        JsonObject data = load("recipes.json").getAsJsonObject();
        categories = data.getAsJsonArray("categories");
        for (JsonElement e : data.getAsJsonArray("recipes")) {
            recipes.add(e.getAsJsonObject());
        }
        sections = load("sections.json").getAsJsonObject();
        statics = load("static.json").getAsJsonObject();
        consent = load("consent.json").getAsJsonObject();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "RecipeServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static RecipeServer start(int port) {
        try {
            return new RecipeServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Every request received so far, oldest first (a live list; tests may clear it). */
    public List<Received> received() {
        return received;
    }

    public static void main(String[] args) {
        RecipeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println(server.baseUrl());
    }

    // ----------------------------------------------------------------------------------------
    // Routing

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("X-Original-Host");
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            }
            List<String> s = new ArrayList<>();
            for (String seg : ex.getRequestURI().getRawPath().split("/")) {
                if (!seg.isEmpty()) {
                    s.add(URLDecoder.decode(seg.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            String path = String.join("/", s);
            received.add(new Received(method, host, "/" + path, body));
            route(ex, method, host, s, path, body);
        } catch (Exception e) {
            try {
                send(ex, 500, "application/json; charset=utf-8", bytes(error(String.valueOf(e))));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String host, List<String> s, String path, String body)
            throws IOException {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");

        if (get && statics.has(host + "/" + path)) {
            json(ex, 200, statics.get(host + "/" + path));
            return;
        }
        if (CONTENT_HOSTS.contains(host)) {
            if (get && s.size() == 3 && s.get(0).equals("v2")) {
                String arg = s.get(2);
                JsonObject recipe = recipe(arg);
                switch (s.get(1)) {
                    case "last-news":
                        if (arg.matches("\\d+")) {
                            json(ex, 200, lastNews(Integer.parseInt(arg)));
                            return;
                        }
                        break;
                    case "category":
                        json(ex, 200, category(arg));
                        return;
                    case "detail":
                        if (recipe != null) {
                            json(ex, 200, wrap(detail(recipe)));
                            return;
                        }
                        break;
                    case "similar":
                        if (recipe != null) {
                            json(ex, 200, wrap(similar(recipe)));
                            return;
                        }
                        break;
                    case "search-v2":
                        if (arg.equals("fail")) {
                            send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
                            return;
                        }
                        json(ex, 200, search(arg));
                        return;
                    default:
                        break;
                }
            }
            if (post && path.equals("LookupStarred")) {
                json(ex, 200, lookupStarred(form(body).get("starred")));
                return;
            }
            if (post && s.size() == 3 && path.startsWith("account/v1/")) {
                JsonObject answer = account(s.get(2), form(body));
                if (answer != null) {
                    json(ex, 200, answer);
                    return;
                }
            }
        }
        if (get && host.equals("cdn.recipes.example") && path.startsWith(SEASONAL) && path.endsWith(".json")) {
            String tag = path.substring(SEASONAL.length(), path.length() - ".json".length());
            json(ex, 200, tag.equals("tag") ? seasonalTags() : seasonal(tag));
            return;
        }
        if (get && host.equals("static.recipes.example") && s.size() == 3 && s.get(0).equals("sections")) {
            if (s.get(1).equals("get")) {
                json(ex, 200, section(s.get(2)));
                return;
            }
            if (s.get(1).equals("filter")) {
                json(ex, 200, sectionFilter(s.get(2)));
                return;
            }
        }
        if (get && host.equals("static.appvendor.example") && path.startsWith(AUDIO) && s.size() == 5) {
            JsonElement audio = audio(s.get(3), s.get(4));
            if (audio != null) {
                json(ex, 200, audio);
                return;
            }
        }
        if (get && host.equals("iab-consent.service.example") && s.size() == 3 && path.startsWith("v2/ricette/")) {
            json(ex, 200, consent(s.get(2)));
            return;
        }
        // Telemetry and requests: recorded above, acknowledged here.
        if (post && ((path.equals("stats/store") && (CONTENT_HOSTS.contains(host) || host.equals("cdn.recipes.example")))
                || (host.equals("remove-user-data.example") && path.isEmpty())
                || (host.equals("serverless.appvendor.example") && path.equals("send-feedback"))
                || (host.equals("api-cdn.example") && path.equals("push-notification/token/set"))
                || (host.equals("api.appstudio.example") && path.equals("api.node/Ricette/SetSearchStats")))) {
            JsonObject ok = new JsonObject();
            ok.addProperty("response_code", 200);
            json(ex, 200, ok);
            return;
        }
        if (get && (IMAGE_HOSTS.contains(host) || path.matches("(?i).*\\.(png|jpe?g|webp|gif)"))) {
            send(ex, 200, "image/png", placeholderPng);
            return;
        }
        json(ex, 404, error("no route for " + method + " " + host + "/" + path));
    }

    // ----------------------------------------------------------------------------------------
    // Recipe content

    private JsonObject recipe(String rif) {
        for (JsonObject r : recipes) {
            if (str(r, "rif_ricetta").equals(rif)) {
                return r;
            }
        }
        return null;
    }

    /** Recipe-summary object (ReceiptList, GalleryNews). */
    private JsonObject summary(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String k : SUMMARY_KEYS) {
            o.addProperty(k, str(r, k));
        }
        if (!r.has("num_persone")) {
            // A recipe measured in litri has no servings; "0" keeps the quantity maths working.
            o.addProperty("num_persone", "0");
        }
        o.addProperty("timestamp", published(r));
        return o;
    }

    private JsonObject detail(JsonObject r) {
        JsonObject o = summary(r);
        o.addProperty("litri", str(r, "litri"));
        o.addProperty("intro", str(r, "intro"));
        o.addProperty("consigli", str(r, "consigli"));
        o.add("ingredienti", array(r, "ingredienti"));
        o.add("descrizione", array(r, "descrizione"));
        o.add("link_to", array(r, "link_to"));
        return o;
    }

    private JsonArray lastNews(int n) {
        List<JsonObject> sorted = new ArrayList<>(recipes);
        sorted.sort(Comparator.comparingLong(RecipeServer::published).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject r : sorted.subList(0, Math.min(n, sorted.size()))) {
            out.add(summary(r));
        }
        return out;
    }

    private JsonArray category(String rif) {
        JsonArray out = new JsonArray();
        for (JsonObject r : recipes) {
            if (str(r, "categoria").equals(rif)) {
                out.add(summary(r));
            }
        }
        return out;
    }

    private JsonArray similar(JsonObject recipe) {
        JsonArray out = new JsonArray();
        for (JsonObject r : recipes) {
            if (r != recipe && str(r, "categoria").equals(str(recipe, "categoria"))) {
                JsonObject o = summary(r);
                o.add("ingredienti", array(r, "ingredienti"));
                o.add("descrizione", array(r, "descrizione"));
                out.add(o);
            }
        }
        return out;
    }

    /**
     * Recipes whose title or ingredient names hold every word of the query (case and accents
     * ignored). categories: "Tutte" (all results; the app's label for "all" in AppConfiguration)
     * first, then each category with results, in the app's category order, with the indexes of its
     * results in data.
     */
    private JsonObject search(String query) {
        String[] words = fold(query).trim().split("\\s+");
        JsonArray data = new JsonArray();
        JsonArray all = new JsonArray();
        Map<String, JsonArray> byCategory = new HashMap<>();
        for (JsonObject r : recipes) {
            StringBuilder text = new StringBuilder(str(r, "titolo"));
            for (JsonElement i : array(r, "ingredienti")) {
                text.append(' ').append(str(i.getAsJsonObject(), "nome"));
            }
            String folded = fold(text.toString());
            boolean match = true;
            for (String w : words) {
                match &= folded.contains(w);
            }
            if (match) {
                JsonObject o = new JsonObject();
                for (String k : SEARCH_KEYS) {
                    o.addProperty(k, str(r, k));
                }
                all.add(data.size());
                byCategory.computeIfAbsent(str(r, "categoria"), k -> new JsonArray()).add(data.size());
                data.add(o);
            }
        }
        JsonArray cats = new JsonArray();
        cats.add(searchCategory("Tutte", all));
        for (JsonElement c : categories) {
            JsonArray idx = byCategory.get(str(c.getAsJsonObject(), "rif"));
            if (idx != null) {
                cats.add(searchCategory(str(c.getAsJsonObject(), "title"), idx));
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("categories", cats);
        return out;
    }

    private static JsonObject searchCategory(String title, JsonArray indexes) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.add("data", indexes);
        return o;
    }

    /** starred: JSON array text of {rif, language, type}; unknown rifs are left out. */
    private JsonObject lookupStarred(String starred) {
        JsonArray data = new JsonArray();
        Set<String> present = new LinkedHashSet<>();
        for (JsonElement e : JsonParser.parseString(starred == null ? "[]" : starred).getAsJsonArray()) {
            JsonObject r = recipe(str(e.getAsJsonObject(), "rif"));
            if (r != null) {
                JsonObject o = new JsonObject();
                for (String k : STARRED_KEYS) {
                    o.addProperty(k, str(r, k));
                }
                o.addProperty("type", str(r, "categoria"));
                data.add(o);
                present.add(str(r, "categoria"));
            }
        }
        JsonArray listCat = new JsonArray();
        for (JsonElement c : categories) {
            if (present.contains(str(c.getAsJsonObject(), "rif"))) {
                listCat.add(str(c.getAsJsonObject(), "rif"));
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("list_cat", listCat);
        return out;
    }

    /** Seasonal tags in order of first appearance in the recipe data. */
    private JsonArray seasonalTags() {
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject r : recipes) {
            for (JsonElement t : array(r, "stagioni")) {
                tags.add(t.getAsString());
            }
        }
        JsonArray out = new JsonArray();
        tags.forEach(out::add);
        return out;
    }

    private JsonArray seasonal(String tag) {
        JsonArray out = new JsonArray();
        for (JsonObject r : recipes) {
            if (array(r, "stagioni").contains(new JsonPrimitive(tag))) {
                out.add(summary(r));
            }
        }
        return out;
    }

    /** The section's rows, each with its first recipes; an unknown section has none. */
    private JsonArray section(String name) {
        JsonArray out = new JsonArray();
        int preview = sections.get("preview").getAsInt();
        for (JsonElement e : array(sections.getAsJsonObject("sections"), name)) {
            JsonObject row = e.getAsJsonObject();
            JsonArray rows = sectionRows(row);
            JsonArray first = new JsonArray();
            for (int i = 0; i < Math.min(preview, rows.size()); i++) {
                first.add(rows.get(i));
            }
            JsonObject o = new JsonObject();
            o.addProperty("rif", str(row, "rif"));
            o.addProperty("title", str(row, "title"));
            o.add("data", first);
            out.add(o);
        }
        return out;
    }

    /** All recipes of the section row with this rif, whatever section holds it. */
    private JsonArray sectionFilter(String rif) {
        for (Map.Entry<String, JsonElement> section : sections.getAsJsonObject("sections").entrySet()) {
            for (JsonElement e : section.getValue().getAsJsonArray()) {
                if (str(e.getAsJsonObject(), "rif").equals(rif)) {
                    return sectionRows(e.getAsJsonObject());
                }
            }
        }
        return new JsonArray();
    }

    private JsonArray sectionRows(JsonObject row) {
        JsonArray out = new JsonArray();
        for (JsonObject r : recipes) {
            boolean match = (!row.has("categoria") || str(r, "categoria").equals(str(row, "categoria")))
                    && (!row.has("stagione") || array(r, "stagioni").contains(row.get("stagione")))
                    && (!row.has("maxMinuti") || Integer.parseInt(str(r, "tempo_short")) <= row.get("maxMinuti").getAsInt());
            if (match) {
                JsonObject o = new JsonObject();
                o.addProperty("title", str(r, "titolo"));
                o.addProperty("rif", str(r, "rif_ricetta"));
                o.addProperty("image", "s3://" + str(r, "s3_image") + "/" + str(r, "foto"));
                o.addProperty("time", str(r, "tempo_richiesto"));
                o.addProperty("difficulty", str(r, "difficolta"));
                out.add(o);
            }
        }
        return out;
    }

    // ----------------------------------------------------------------------------------------
    // Accounts and notes

    /** RegUser, GetNote, SetNote; null for any other name. */
    private JsonObject account(String call, Map<String, String> form) {
        JsonObject out = new JsonObject();
        if (call.equals("RegUser")) {
            String userId = form.getOrDefault("userId", "");
            if (userId.isEmpty()) {
                out.addProperty("response_code", 400);
                return out;
            }
            String key = form.getOrDefault("type", "") + ":" + userId;
            String token = tokensByUser.computeIfAbsent(key,
                    k -> UUID.nameUUIDFromBytes(("recipeteller:" + k).getBytes(StandardCharsets.UTF_8)).toString());
            out.addProperty("response_code", 200);
            out.addProperty("token", token);
            return out;
        }
        if (!call.equals("GetNote") && !call.equals("SetNote")) {
            return null;
        }
        String token = form.getOrDefault("token", "");
        if (!tokensByUser.containsValue(token)) {
            out.addProperty("response_code", 400);
            return out;
        }
        String key = token + "\n" + form.getOrDefault("rif", "");
        if (call.equals("SetNote")) {
            // note is {"data":"<text>"}.
            String note = form.getOrDefault("note", "");
            try {
                note = str(JsonParser.parseString(note).getAsJsonObject(), "data");
            } catch (RuntimeException ignored) {
            }
            notes.put(key, note);
        } else {
            JsonObject note = new JsonObject();
            note.addProperty("data", notes.getOrDefault(key, ""));
            out.add("data", note);
        }
        out.addProperty("response_code", 200);
        return out;
    }

    // ----------------------------------------------------------------------------------------
    // Consent, audio

    private JsonObject consent(String tcString) {
        boolean rejected = tcString.startsWith(str(consent, "rejectPrefix"));
        JsonObject out = new JsonObject();
        out.addProperty("status", !rejected);
        out.addProperty("lastUpdated", System.currentTimeMillis());
        out.addProperty("lastUpdateRefreshAfterDays", consent.get("lastUpdateRefreshAfterDays").getAsInt());
        out.addProperty("responseStatus", true);
        if (rejected) {
            out.add("infernalLoop", consent.get("infernalLoop"));
        }
        return out;
    }

    /**
     * id is the recipe's s3_image. header.json: {name:"header", data:<base64 WAV>}; body_N.json: an
     * array of strings holding {name:"<step index>", data:<base64 WAV>} for steps 6N to 6N+5. Each
     * WAV is a short tone of its own pitch. null when the recipe or the chunk does not exist.
     */
    private JsonElement audio(String id, String file) {
        JsonObject recipe = null;
        for (JsonObject r : recipes) {
            if (str(r, "s3_image").equals(id)) {
                recipe = r;
            }
        }
        if (recipe == null) {
            return null;
        }
        if (file.equals("header.json")) {
            return audioEntry("header", 392);
        }
        int steps = array(recipe, "descrizione").size();
        if (file.matches("body_\\d+\\.json")) {
            int chunk = Integer.parseInt(file.substring("body_".length(), file.length() - ".json".length()));
            if (chunk * STEPS_PER_CHUNK < steps) {
                JsonArray out = new JsonArray();
                for (int i = chunk * STEPS_PER_CHUNK; i < Math.min(steps, (chunk + 1) * STEPS_PER_CHUNK); i++) {
                    out.add(gson.toJson(audioEntry(String.valueOf(i), 440 + 55 * i)));
                }
                return out;
            }
        }
        return null;
    }

    private static JsonObject audioEntry(String name, double frequency) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("data", Base64.getEncoder().encodeToString(wav(frequency)));
        return o;
    }

    /** 0.4 s sine tone, 8 kHz mono 16-bit PCM WAV. */
    private static byte[] wav(double frequency) {
        int rate = 8000;
        int samples = rate * 2 / 5;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 12000));
        }
        return b.array();
    }

    /** A size x size PNG of one colour (0xRRGGBB). */
    private static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ihdr.array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ----------------------------------------------------------------------------------------
    // Helpers

    private static JsonElement load(String name) throws IOException {
        InputStream in = RecipeServer.class.getResourceAsStream("/server/data/" + name);
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs", "server", "data", name));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /** The value as a string, "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    /** data_pubblicazione (yyyy-MM-dd) as ms since the epoch, UTC. */
    private static long published(JsonObject r) {
        return LocalDate.parse(str(r, "data_pubblicazione")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** Lower case, accents removed. */
    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private byte[] bytes(JsonElement e) {
        return gson.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private void json(HttpExchange ex, int status, JsonElement e) throws IOException {
        send(ex, status, "application/json; charset=utf-8", bytes(e));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
