/*
 * Stand-in for the app's own backend server and its S3 media bucket, which can't be had here.
 * A small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver), written from the app's callers:
 * the JSON POSTs that the app sends and the reply fields that it reads. It keeps its state in memory,
 * seeded from stubs/data.json, and answers from what it holds and what the app sends: what the app
 * saves is stored and shows in later replies. The tests and the README's start command start it and
 * point the app at it through the system property "mytag.host".
 *
 * This class holds the HTTP side (token check, routing, paging headers, the S3 bucket, the tag pages)
 * and the shared look-ups; the endpoints themselves are answered by one helper class per area:
 * Accounts (sign-in, translations, offices, services, lockdown, app update, QR documents), Questions
 * (survey and audit question sets and answers), Schedules (POC, POP, quality audits, POT, /call
 * swipes and incidents, patrols, sign-offs), Pol (lone-worker shifts) and Channels (broadcasts).
 * Each helper's comment says which part of stubs/data.json it reads; data.media holds files (Base64,
 * by path) that this server serves like S3 objects: QR photos and documents, question images,
 * broadcast attachments, the update package. What the app saves is kept in data.swipes, incidents,
 * survey_answers, audit_answers, sign_offs, patrols and pol_shifts.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiServer {
    /** The API base path that the app appends to its host. */
    public static final String API = "/apiv32";
    static final long DAY = 86400;

    private final HttpServer http;
    private final Path seed;
    /** The server's data: devices, offices, translations, question sets, schedules, channels, and what was saved. */
    public JsonObject data;
    /** Tokens issued by registerdevice; every other endpoint wants one of them. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Every JSON body received, per route, in order (a JSON array body is kept as {"items": [...]}). */
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    /** Objects stored through the S3 API, by path ("/<bucket>/<key>"), and the seed's media files. */
    private final Map<String, byte[]> objects = new HashMap<>();
    /** Multipart uploads in progress: upload id to its parts by number. */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();
    /** Routes that answer 500 until cleared, for the error paths ("/<bucket>" for all of an S3 bucket). */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    /** Epoch seconds of the last reset: the seed's relative times ("due_in_days", ...) count from it. */
    long base;
    /** The last change stamp handed out by tick(). */
    private long lastTick;

    private final Accounts accounts = new Accounts(this);
    private final Questions questions = new Questions(this);
    private final Schedules schedules = new Schedules(this);
    private final Pol pol = new Pol(this);
    private final Channels channels = new Channels(this);

    public ApiServer(Path seed) throws IOException {
        this.seed = seed;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        // Requests are answered side by side, as the app sends them (its state is guarded by this).
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastAnswer;

    /** Reloads the seed data and forgets tokens, requests and objects. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        tokens.clear();
        received.clear();
        objects.clear();
        uploads.clear();
        failing.clear();
        base = now();
        lastTick = 0;
        for (String log : new String[]{"swipes", "incidents", "survey_answers", "audit_answers", "sign_offs", "patrols", "pol_shifts"}) {
            if (!data.has(log)) {
                data.add(log, new JsonArray());
            }
        }
        Schedules.prepare(this);
        Channels.prepare(this);
        if (data.has("media")) {
            for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("media").entrySet()) {
                objects.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getAsString()));
            }
        }
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The bodies received on a route such as "/registerdevice", oldest first. */
    public synchronized List<JsonObject> received(String route) {
        return new ArrayList<>(received.getOrDefault(route, List.of()));
    }

    public synchronized byte[] object(String path) {
        return objects.get(path);
    }

    /** The paths of the stored objects that start with prefix, such as "/sample-uploads-store/uploadedimages/". */
    public synchronized List<String> objects(String prefix) {
        List<String> paths = new ArrayList<>();
        for (String path : objects.keySet()) {
            if (path.startsWith(prefix)) {
                paths.add(path);
            }
        }
        return paths;
    }

    // ---- Changes made on the server side (by an administrator), for the "what changed since" replies ----

    /**
     * Adds or replaces a question set of area "survey" or "audit" (matched by question_set_id) and
     * stamps it as changed now: the next fetch with an earlier last_synced_time returns it.
     */
    public synchronized void changeQuestionSet(String area, JsonObject questionSet) {
        questions.change(area, questionSet);
    }

    /** Links a tag to a question set of area "survey" or "audit", stamped now. */
    public synchronized void linkTag(String area, String tagId, int questionSetId) {
        questions.link(area, tagId, questionSetId);
    }

    /** Removes a tag's links in area "survey" or "audit"; later update replies list it as removed. */
    public synchronized void unlinkTag(String area, String tagId) {
        questions.unlink(area, tagId);
    }

    /** Deletes a broadcast message; later deleteNotification replies list its id. */
    public synchronized void deleteMessage(int channelId, String msgId) {
        channels.delete(channelId, msgId);
    }

    /** Sends a broadcast message to a channel now; returns it (its msg_id and timestamp). */
    public synchronized JsonObject postMessage(int channelId, String title, String body) {
        return channels.post(channelId, title, body);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            serve(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    /** Whether no request is open and none has been answered for quietMs. */
    public boolean quiet(long quietMs) {
        return inFlight.get() == 0 && System.currentTimeMillis() - lastAnswer >= quietMs;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            if (path.startsWith("/tag/")) {
                page(ex, path.substring("/tag/".length()));
                return;
            }
            if (!path.startsWith(API + "/") && !path.endsWith("/validateQR")) {
                s3(ex, method, path, ex.getRequestURI().getRawQuery(), body);
                return;
            }
            String route = path.startsWith(API) ? path.substring(API.length()) : "/validateQR";
            JsonElement parsed = body.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            JsonObject request;
            if (parsed.isJsonArray()) {
                request = new JsonObject();
                request.add("items", parsed);
            } else {
                request = parsed.getAsJsonObject();
            }
            JsonObject reply;
            int status = 200;
            synchronized (this) {
                received.computeIfAbsent(route, k -> new ArrayList<>()).add(request);
                String code = device(ex.getRequestHeaders().getFirst("Authorization"));
                if (failing.contains(route)) {
                    status = 500;
                    reply = fail("Server error");
                } else if (!route.equals("/registerdevice") && !route.startsWith("/app_update/") && code == null) {
                    status = 401;
                    reply = fail("Unauthorized");
                } else if (code != null && devices().getAsJsonObject(code).has("retired")
                        && devices().getAsJsonObject(code).get("retired").getAsBoolean()) {
                    reply = fail("This device has been retired");
                } else {
                    Call call = new Call(request, code, code == null ? null : devices().getAsJsonObject(code),
                            header(ex, "startRow"), header(ex, "count"));
                    reply = answer(route, call);
                }
            }
            send(ex, status, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            send(ex, 400, fail(String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private static int header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The device code behind a "Bearer <token>" header, or null. */
    private String device(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(authorization.substring("Bearer ".length()));
    }

    /** Issues a token for a device code (registration). */
    String issueToken(String code) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, code);
        return token;
    }

    private JsonObject answer(String route, Call c) {
        if (route.startsWith("/app_update/env/")) {
            return accounts.appUpdate(route.substring("/app_update/env/".length()));
        }
        switch (route) {
            case "/registerdevice": return accounts.register(c);
            case "/getTranslateStrings": return accounts.translations(c);
            case "/getOfficeDetails": return accounts.offices(c);
            case "/getServicesStatus": return accounts.services(c);
            case "/lockDown": return accounts.lockDown(c);
            case "/updatePushToken": return accounts.pushToken(c);
            case "/appVersionUpdate": return accounts.versionUpdate(c);
            case "/validateQR": return accounts.validateQr(c);

            case "/survey/fetch/Questions": return questions.fetch(c, "survey");
            case "/Audit/fetch/Questions": return questions.fetch(c, "audit");
            case "/survey/fetch/AssociatedTags": return questions.associatedTags(c, "survey");
            case "/Audit/fetch/AssociatedTags": return questions.associatedTags(c, "audit");
            case "/survey/fetch/Updates": return questions.updates(c, "survey");
            case "/Audit/fetch/Updates": return questions.updates(c, "audit");
            case "/getSurveyQuestionsByID": return questions.byIds(c, "survey");
            case "/getAuditQuestionsByID": return questions.byIds(c, "audit");
            case "/saveSurveyAnswers": return questions.saveAnswers(c, "survey");
            case "/saveAuditAnswers": return questions.saveAnswers(c, "audit");

            case "/call": return schedules.call(c);
            case "/pocFullSchedule": return schedules.poc(c);
            case "/popPoints": return schedules.pop(c);
            case "/getAuditLists": return schedules.auditLists(c);
            case "/tagFullSchedule": return schedules.pot(c);
            case "/signOffSurveySubmission": return schedules.signOff(c);
            case "/savePatrolDetails": return schedules.savePatrol(c);
            case "/fetchAssignedTags": return schedules.assignedTags(c);

            case "/getPOLDetails": return pol.details(c);
            case "/savePOLDetails": return pol.start(c);
            case "/endPOLShift": return pol.end(c);

            case "/getChannelDetails": return channels.list(c);
            case "/JoinNotificationChannel": return channels.join(c);
            case "/getNotificationDetails": return channels.details(c);
            case "/deleteNotification": return channels.deleted(c);
            default:
                return fail("Unknown endpoint " + route);
        }
    }

    /** One request: its JSON body, the signed-in device (code and seed entry) and the paging headers (-1 = absent). */
    static final class Call {
        final JsonObject body;
        final String code;
        final JsonObject device;
        final int startRow;
        final int count;

        Call(JsonObject body, String code, JsonObject device, int startRow, int count) {
            this.body = body;
            this.code = code;
            this.device = device;
            this.startRow = startRow;
            this.count = count;
        }
    }

    // ---- Shared look-ups ----

    JsonObject devices() {
        return data.getAsJsonObject("devices");
    }

    /** The offices a device works for: its "offices" list, else its one "office". */
    static List<String> officesOf(JsonObject device) {
        List<String> ids = new ArrayList<>();
        if (device.has("offices")) {
            for (JsonElement e : device.getAsJsonArray("offices")) {
                ids.add(e.getAsString());
            }
        } else {
            ids.add(str(device, "office"));
        }
        return ids;
    }

    JsonObject office(String id) {
        for (JsonElement e : data.getAsJsonArray("offices")) {
            if (str(e.getAsJsonObject(), "office_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** The seed tag with this tag id or secure tag id, or null. */
    JsonObject tag(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "tag_id").equals(id) || str(t, "stag_id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The tag with this id if the calling device works for its office, else null. */
    JsonObject visibleTag(Call c, String id) {
        JsonObject t = tag(id);
        return t != null && officesOf(c.device).contains(str(t, "office")) ? t : null;
    }

    /**
     * The tag id in a tag URL, read as the app reads it (AppHelper.extractTagId): the query
     * parameter tagID, tagid or nfc.
     */
    static String tagIdOfUrl(String url) {
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) {
            return "";
        }
        String id = "";
        String query = url.substring(q + 1);
        int end = query.indexOf('?');
        for (String param : (end < 0 ? query : query.substring(0, end)).split("&")) {
            int eq = param.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(param.substring(0, eq), StandardCharsets.UTF_8);
                if (key.equals("tagID") || key.equals("tagid") || key.equals("nfc")) {
                    id = URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return id;
    }

    /** A seed path ("/bucket/key") as a URL on this server; full URLs and "" are left as they are. */
    String url(String pathOrUrl) {
        return pathOrUrl.startsWith("/") ? host() + pathOrUrl : pathOrUrl;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The change counter: each server-side change gets the next stamp. Stamps are epoch seconds
     * (kept increasing) because the app's last_synced_time, which they are compared with, is the
     * epoch-seconds time of its previous sync.
     */
    long tick() {
        lastTick = Math.max(now(), lastTick + 1);
        return lastTick;
    }

    /** last_synced_time as epoch seconds; "" or "0" (first sync) is 0. */
    static long since(JsonObject body) {
        try {
            return Long.parseLong(str(body, "last_synced_time").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The part of a list that the startRow/count headers ask for (all of it without them). */
    static JsonArray page(Call c, List<JsonObject> all) {
        int from = Math.max(0, c.startRow);
        int to = c.count < 0 ? all.size() : Math.min(all.size(), from + c.count);
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** A copy of what the app sent, less its token, marked with the device and the time received. */
    JsonObject record(Call c) {
        JsonObject r = c.body.deepCopy();
        r.remove("apptoken");
        r.remove("appToken");
        r.addProperty("device", c.code);
        r.addProperty("received", now());
        return r;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    /** A refusal: the app reads "message", and "text" on the lockdown and services paths. */
    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        o.addProperty("text", message);
        return o;
    }

    // ---- The page behind a swipe's loadUrlInWebWindow ----

    private void page(HttpExchange ex, String tagId) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        int status = 200;
        synchronized (this) {
            JsonObject t = tag(tagId);
            if (t == null) {
                status = 404;
                html.append("Unknown tag</title></head><body><p>Unknown tag</p>");
            } else {
                html.append(esc(str(t, "tag_note"))).append("</title></head><body><h1>").append(esc(str(t, "tag_note")))
                        .append("</h1><p>").append(esc(str(t, "property_name"))).append(" &middot; ").append(esc(str(t, "tag_id")))
                        .append("</p><h2>Swipes</h2><ul>");
                for (JsonElement e : data.getAsJsonArray("swipes")) {
                    JsonObject s = e.getAsJsonObject();
                    if (str(s, "tag_id").equals(str(t, "tag_id"))) {
                        html.append("<li>").append(esc(str(s, "timestamp"))).append(" ").append(esc(str(s, "guardName"))).append("</li>");
                    }
                }
                html.append("</ul><h2>Incidents</h2><ul>");
                for (JsonElement e : data.getAsJsonArray("incidents")) {
                    JsonObject s = e.getAsJsonObject();
                    if (str(s, "tag_id").equals(str(t, "tag_id"))) {
                        html.append("<li>").append(esc(str(s, "timestamp"))).append(" ").append(esc(str(s, "incident_log"))).append("</li>");
                    }
                }
                html.append("</ul>");
            }
        }
        html.append("</body></html>");
        send(ex, status, html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- S3 ----

    /**
     * Path-style S3: PUT stores the object (ETag = MD5, which the AWS client checks), GET/HEAD
     * return it, and the multipart calls (POST ?uploads, PUT ?partNumber&uploadId, POST ?uploadId,
     * DELETE ?uploadId) that TransferUtility uses for large files. A GET of "/<key>" without the
     * bucket (the app's own "http://<bucket host>/<key>" paths) finds the object in any bucket.
     */
    private void s3(HttpExchange ex, String method, String path, String query, byte[] body) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String p : query.split("&")) {
                int eq = p.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String key = path.indexOf('/', 1) < 0 ? "" : path.substring(path.indexOf('/', 1) + 1);
        String bucket = path.indexOf('/', 1) < 0 ? path.substring(1) : path.substring(1, path.indexOf('/', 1));
        String xml;
        synchronized (this) {
            if (failing.contains("/" + bucket)) {
                send(ex, 500, "<Error><Code>InternalError</Code></Error>".getBytes(StandardCharsets.UTF_8), "application/xml");
                return;
            }
            if (method.equals("POST") && q.containsKey("uploads")) {
                String id = UUID.randomUUID().toString();
                uploads.put(id, new TreeMap<>());
                xml = "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key + "</Key><UploadId>"
                        + id + "</UploadId></InitiateMultipartUploadResult>";
            } else if (method.equals("PUT") && q.containsKey("uploadId")) {
                TreeMap<Integer, byte[]> parts = uploads.get(q.get("uploadId"));
                if (parts == null) {
                    xml = null;
                } else {
                    parts.put(Integer.parseInt(q.getOrDefault("partNumber", "1")), body);
                    ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                    xml = "";
                }
            } else if (method.equals("POST") && q.containsKey("uploadId")) {
                TreeMap<Integer, byte[]> parts = uploads.remove(q.get("uploadId"));
                if (parts == null) {
                    xml = null;
                } else {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    for (byte[] part : parts.values()) {
                        all.write(part);
                    }
                    objects.put(path, all.toByteArray());
                    xml = "<CompleteMultipartUploadResult><Location>" + host() + path + "</Location><Bucket>" + bucket
                            + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(all.toByteArray()) + "-" + parts.size()
                            + "\"</ETag></CompleteMultipartUploadResult>";
                }
            } else if (method.equals("DELETE") && q.containsKey("uploadId")) {
                uploads.remove(q.get("uploadId"));
                send(ex, 204, new byte[0], "application/xml");
                return;
            } else if (method.equals("PUT") && !key.isEmpty()) {
                objects.put(path, body);
                ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                xml = "";
            } else if (method.equals("DELETE")) {
                objects.remove(path);
                send(ex, 204, new byte[0], "application/xml");
                return;
            } else {
                byte[] object = objects.get(path);
                if (object == null) {
                    for (Map.Entry<String, byte[]> e : objects.entrySet()) {
                        if (e.getKey().indexOf('/', 1) > 0 && e.getKey().substring(e.getKey().indexOf('/', 1)).equals(path)) {
                            object = e.getValue();
                        }
                    }
                }
                if (object != null) {
                    ex.getResponseHeaders().add("ETag", "\"" + md5(object) + "\"");
                    ex.getResponseHeaders().add("Content-Type", type(path));
                    ex.sendResponseHeaders(200, method.equals("HEAD") ? -1 : object.length == 0 ? -1 : object.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        if (!method.equals("HEAD")) {
                            out.write(object);
                        }
                    }
                    return;
                }
                xml = null;
            }
        }
        if (xml == null) {
            send(ex, 404, ("<Error><Code>" + (q.containsKey("uploadId") ? "NoSuchUpload" : "NoSuchKey")
                    + "</Code></Error>").getBytes(StandardCharsets.UTF_8), "application/xml");
        } else {
            send(ex, 200, xml.getBytes(StandardCharsets.UTF_8), "application/xml");
        }
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".pdf") ? "application/pdf"
                : p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
