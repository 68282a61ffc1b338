/* Stand-in for the app's backend server (the endpoints of ObvonoService), which can't be had here: a small
 * working replacement over data.json, on the JDK's HttpServer and Gson, started by the tests on 127.0.0.1. */
package br.com.obvono.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The backend: users, their sessions, clients and cameras, recordings and thumbs of the recorded cameras,
 * the HLS playlists the cameras' urls name, panic e-mails and alerts, password resets and chat groups. Its
 * state starts from a fresh copy of data.json on every start.
 */
public final class Backend {

    private static final long SEGMENT_MS = 10 * 60 * 1000L;
    private static final long WINDOW_MS = 30 * 60 * 1000L;
    private static final long CHUNK_MS = 10 * 1000L;
    private static final long MINUTE_S = 60;
    private static final Reply UNAUTHORIZED = new Reply(401, "text/plain", new byte[0]);
    private static final Reply NOT_FOUND = new Reply(404, "text/plain", new byte[0]);

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private final Data data;
    private final Map<String, User> sessions = new HashMap<>();
    /** Reset token -> e-mail it was issued for. */
    private final Map<String, String> resetTokens = new HashMap<>();
    /** E-mail -> the last reset link "sent" to it. */
    private final Map<String, String> outbox = new HashMap<>();
    private long nextEmailId = 1;
    private byte[] png;

    /** Loads a fresh copy of data.json and serves it on 127.0.0.1:port; returns when serving. */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/data.json")) {
            StringBuilder text = new StringBuilder();
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            char[] buffer = new char[8192];
            for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
            data = gson.fromJson(text.toString().replace("${base}", "http://127.0.0.1:" + port + "/"), Data.class);
        }
        for (User user : data.users) {
            for (String email : user.panicEmails) user.emails.add(new PanicEmail(nextEmailId++, email));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last password-reset link sent to that e-mail, or null. */
    public synchronized String outbox(String email) {
        return outbox.get(email);
    }

    /** Issues a password-reset token for a known e-mail and sends its link; null for an unknown e-mail. */
    public synchronized String resetToken(String email) {
        User user = userByEmail(email);
        if (user == null) return null;
        String token = newToken();
        resetTokens.put(token, user.email);
        outbox.put(user.email, "https://app.example/novasenha/" + token);
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange.getRequestURI().getPath().substring(1), query(exchange.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return query;
    }

    private synchronized Reply route(String path, Map<String, String> q) {
        String[] part = path.split("/");
        long now = System.currentTimeMillis();
        if (path.startsWith("live/") && path.endsWith(".m3u8")) return live(path.substring(5, path.length() - 5), now);
        if (path.startsWith("rec/") && path.endsWith(".m3u8") && part.length == 3) return recording(part[1], part[2], now);
        if (path.startsWith("img/") && path.endsWith(".png")) return new Reply(200, "image/png", png());
        if (part.length == 3 && part[0].equals("camera") && part[2].equals("recordings")) return json(recordings(part[1], q, now));
        if (path.startsWith("api/camera/alert/create/")) return json(cameraAlert(part[4], sessions.get(q.get("token"))));
        switch (path) {
            case "api/authenticate-v2": return login(q);
            case "api/resetPass": return json(resetToken(q.get("email")) == null ? new Retorno(1, "reminders.user", null) : ok(null));
            case "api/changePass": return json(changePass(q));
        }
        User user = sessions.get(q.get("token"));
        if (user == null) return path.startsWith("api/") ? UNAUTHORIZED : NOT_FOUND;
        switch (path) {
            case "api/validate-token": return json(new JsonObject());
            case "api/clients": return json(named(data.clients, user.clients));
            case "api/cameras-v3": return json(cameras(user, null));
            case "api/cameras/filters-v2": return json(cameras(user, Long.parseLong(q.get("client_id"))));
            case "api/p2p/token/get": return json(ok(object("p2pToken", user.p2pToken)));
            case "api/thumbs": return json(thumbs(user, q, now));
            case "api/user/event-v2": return json(panic(user, q, now));
            case "api/trouble-events/sent": return json(ok(user.sent));
            case "api/trouble-events/received": return json(ok(user.received));
            case "api/trouble-events/sent/delete": user.sent.clear(); return json(ok(null));
            case "api/trouble-events/received/delete": user.received.clear(); return json(ok(null));
            case "api/alert-user/list": return json(ok(user.emails));
            case "api/alert-user/add": return json(addEmail(user, q.get("email")));
            case "api/groups": return json(ok(named(data.groups, user.groups)));
            case "api/sendBird/invite/user": return json(invite(user, q.get("group_id")));
        }
        if (path.startsWith("api/alert-user/delete/")) {
            long id = Long.parseLong(part[3]);
            boolean removed = user.emails.removeIf(e -> e.id == id);
            return json(removed ? ok(null) : new Retorno(1, "Não encontrado", null));
        }
        return NOT_FOUND;
    }

    private Reply login(Map<String, String> q) {
        User user = userByEmail(q.get("email"));
        if (user == null || !user.password.equals(q.get("password")) || !user.w.equals(q.get("w"))) return UNAUTHORIZED;
        String token = newToken();
        sessions.put(token, user);
        JsonObject body = user.login.deepCopy();
        body.addProperty("token", token);
        return json(body);
    }

    private Retorno changePass(Map<String, String> q) {
        String email = resetTokens.get(q.get("token"));
        if (email == null) return new Retorno(1, "reminders.token", null);
        String password = q.get("password");
        if (password == null || password.isEmpty() || !password.equals(q.get("password_conf"))) {
            return new Retorno(1, "reminders.password", null);
        }
        User user = userByEmail(email);
        if (user == null) return new Retorno(1, "reminders.user", null);
        user.password = password;
        resetTokens.remove(q.get("token"));
        return ok(null);
    }

    /** The user's own cameras (clientId null), or those of one client among the ones the user sees. */
    private JsonArray cameras(User user, Long clientId) {
        JsonArray out = new JsonArray();
        for (JsonObject camera : data.cameras) {
            long owner = camera.get("client_id").getAsLong();
            if (visible(user, camera) && (clientId == null ? owner != 0 : owner == clientId)) {
                JsonObject sent = camera.deepCopy();
                sent.remove("recorded_since");
                out.add(sent);
            }
        }
        return out;
    }

    /** A user sees the cameras of the user's clients; a user who is not a client user also sees client 0's test cameras. */
    private static boolean visible(User user, JsonObject camera) {
        long owner = camera.get("client_id").getAsLong();
        return user.clients.contains(owner) || (owner == 0 && !user.isClientUser());
    }

    private JsonObject recordings(String cameraId, Map<String, String> q, long now) {
        JsonObject camera = camera(cameraId);
        JsonArray segments = new JsonArray();
        JsonObject out = new JsonObject();
        out.add("DATA", segments);
        if (camera == null || !camera.get("rest_digest").getAsString().equals(q.get("digest"))) {
            out.addProperty("CODE", 1);
            out.addProperty("MSG", camera == null ? "Câmera não encontrada" : "digest inválido");
            return out;
        }
        out.addProperty("CODE", 0);
        out.addProperty("MSG", "OK");
        long timeStamp = Long.parseLong(q.get("timeStamp"));
        long from = Math.max(timeStamp, recordedSince(camera));
        long to = Math.min(timeStamp + WINDOW_MS, now);
        // The first segment begins at "from", the next ones on 10-minute boundaries, the last one cut at now
        for (long start = from; from <= to && (start == from || start < to); start += SEGMENT_MS - start % SEGMENT_MS) {
            long end = Math.min(start - start % SEGMENT_MS + SEGMENT_MS, now);
            if (end <= start) continue;
            JsonObject segment = new JsonObject();
            segment.addProperty("url", data.urls.get("recording").replace("{camera}", cameraId)
                    .replace("{ini}", Long.toString(start)).replace("{end}", Long.toString(end)));
            segment.addProperty("ini", start);
            segments.add(segment);
        }
        return out;
    }

    /** One thumb per recorded minute of camera c in [ts, te] (seconds). */
    private JsonArray thumbs(User user, Map<String, String> q, long now) {
        JsonArray out = new JsonArray();
        JsonObject camera = camera(q.get("c"));
        if (camera == null || !visible(user, camera)) return out;
        long since = recordedSince(camera);
        long te = Long.parseLong(q.get("te"));
        for (long minute = (Long.parseLong(q.get("ts")) + MINUTE_S - 1) / MINUTE_S * MINUTE_S; minute <= te; minute += MINUTE_S) {
            if (minute * 1000 < since || minute * 1000 > now) continue;
            JsonObject thumb = new JsonObject();
            thumb.addProperty("ts", minute);
            thumb.addProperty("url", data.urls.get("thumb").replace("{camera}", q.get("c")).replace("{ts}", Long.toString(minute)));
            out.add(thumb);
        }
        return out;
    }

    private Retorno cameraAlert(String cameraId, User user) {
        if (user == null) return new Retorno(1, "Token inválido", null);
        JsonObject camera = camera(cameraId);
        if (camera == null || !visible(user, camera)) return new Retorno(1, "Câmera não encontrada", null);
        return ok(null);
    }

    /** Sent for this user, received by every user whose e-mail is among this user's panic e-mails. */
    private Retorno panic(User user, Map<String, String> q, long now) {
        JsonObject alert = new JsonObject();
        alert.addProperty("date", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date(now)));
        alert.addProperty("latitude", q.get("latitude"));
        alert.addProperty("longitude", q.get("longitude"));
        user.sent.add(0, alert);
        for (PanicEmail panicEmail : user.emails) {
            User receiver = userByEmail(panicEmail.email);
            if (receiver == null) continue;
            JsonObject received = alert.deepCopy();
            received.addProperty("name", user.login.get("userName").getAsString());
            received.addProperty("email", user.email);
            receiver.received.add(0, received);
        }
        return ok(object("numAlerts", user.emails.size()));
    }

    private Retorno addEmail(User user, String email) {
        if (email == null || !email.contains("@")) return new Retorno(1, "Informe um e-mail válido", null);
        for (PanicEmail panicEmail : user.emails) {
            if (panicEmail.email.equalsIgnoreCase(email)) return new Retorno(1, "E-mail já cadastrado", null);
        }
        user.emails.add(new PanicEmail(nextEmailId++, email));
        return ok(null);
    }

    private Retorno invite(User user, String groupId) {
        for (Named group : data.groups) {
            if (String.valueOf(group.id).equals(groupId) && user.groups.contains(group.id)) {
                return ok(object("channelUrl", "group_channel_" + group.id));
            }
        }
        return new Retorno(1, "Grupo não encontrado", null);
    }

    /** Live: a sliding window of three chunks ending at now, no end tag. */
    private Reply live(String cameraId, long now) {
        if (camera(cameraId) == null) return NOT_FOUND;
        long end = now - now % CHUNK_MS + CHUNK_MS;
        return playlist(cameraId, end - 3 * CHUNK_MS, end, false);
    }

    /** A recorded segment named "ini-end" (ms), closed with #EXT-X-ENDLIST. */
    private Reply recording(String cameraId, String name, long now) {
        JsonObject camera = camera(cameraId);
        String[] span = name.substring(0, name.length() - 5).split("-");
        if (camera == null || span.length != 2) return NOT_FOUND;
        long ini = Long.parseLong(span[0]);
        long end = Long.parseLong(span[1]);
        if (ini < recordedSince(camera) || end > now || end <= ini || end - ini > SEGMENT_MS) return NOT_FOUND;
        return playlist(cameraId, ini, end, true);
    }

    private static Reply playlist(String cameraId, long from, long to, boolean ended) {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + CHUNK_MS / 1000
                + "\n#EXT-X-MEDIA-SEQUENCE:" + from / CHUNK_MS + "\n");
        for (long t = from; t < to; t += CHUNK_MS) {
            m3u.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s-%d.ts\n", Math.min(CHUNK_MS, to - t) / 1000.0, cameraId, t));
        }
        if (ended) m3u.append("#EXT-X-ENDLIST\n");
        return new Reply(200, "application/vnd.apple.mpegurl", m3u.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The placeholder image of every thumb and logo: a light disc on a dark ground. */
    private byte[] png() {
        if (png != null) return png;
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x37474F));
        g.fillRect(0, 0, 64, 48);
        g.setColor(new Color(0x90A4AE));
        g.fillOval(20, 12, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png = out.toByteArray();
    }

    private JsonObject camera(String id) {
        for (JsonObject camera : data.cameras) {
            if (camera.get("id").getAsString().equals(id)) return camera;
        }
        return null;
    }

    /** Start of the camera's recordings in ms; Long.MAX_VALUE when it has none. */
    private static long recordedSince(JsonObject camera) {
        return camera.has("recorded_since") ? Instant.parse(camera.get("recorded_since").getAsString()).toEpochMilli() : Long.MAX_VALUE;
    }

    private User userByEmail(String email) {
        for (User user : data.users) {
            if (user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static List<Named> named(List<Named> all, List<Long> ids) {
        List<Named> out = new ArrayList<>();
        for (Named item : all) {
            if (ids.contains(item.id)) out.add(item);
        }
        return out;
    }

    private String newToken() {
        return new BigInteger(128, random).toString(16);
    }

    private static JsonObject object(String name, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof Number) object.addProperty(name, (Number) value);
        else object.addProperty(name, (String) value);
        return object;
    }

    private static Retorno ok(Object data) {
        return new Retorno(0, "OK", data);
    }

    private Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** The {code, msg, data} envelope (RetornoApi); without data it is a CodeMsg. */
    private static final class Retorno {
        final int code;
        final String msg;
        final Object data;

        Retorno(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    private static final class Data {
        Map<String, String> urls;
        List<User> users;
        List<Named> clients;
        List<Named> groups;
        List<JsonObject> cameras;
    }

    /** A client or a chat group: {id, name}. */
    private static final class Named {
        long id;
        String name;
    }

    private static final class PanicEmail {
        final long id;
        final String email;

        PanicEmail(long id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    private static final class User {
        String email;
        String password;
        String w;
        String p2pToken;
        List<Long> clients;
        List<Long> groups;
        List<String> panicEmails;
        /** The Login fields the login answers with, besides the token. */
        JsonObject login;
        final transient List<PanicEmail> emails = new ArrayList<>();
        final transient List<JsonObject> sent = new ArrayList<>();
        final transient List<JsonObject> received = new ArrayList<>();

        boolean isClientUser() {
            return login.get("userTypeId").getAsString().contains("6");
        }
    }
}
