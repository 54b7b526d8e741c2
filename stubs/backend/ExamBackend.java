/*
 * Stand-in for the app's exam server (https://backend.example/api/android), which cannot be had
 * here. A small working replacement on the JDK's HttpServer: it serves only the calls that the app
 * makes and answers each from what it holds and is sent. What a supervisor does on the real server
 * (end, lock, invalidate) are plain methods for tests.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExamBackend {
    public static final class Session {
        public final String uuid = UUID.randomUUID().toString();
        public final String token = UUID.randomUUID().toString();
        public String deviceToken;
        public String name;
        public String username;
        public String status = "active";
        public String examStatus = "active";
        public boolean shouldEnd;
        public boolean shouldLock;
        public int heartbeats;
        public final List<JSONObject> events = new ArrayList<>();
    }

    public String entryPin = System.getProperty("exam.entryPin", "1234");
    public String backupPin = System.getProperty("exam.backupPin", "5678");
    public String quitPin = System.getProperty("exam.quitPin", "9999");
    public int minSupportedVersionCode = Integer.getInteger("exam.minVersionCode", 4);
    public boolean forceUpdate = Boolean.getBoolean("exam.forceUpdate");
    public String downloadUrl = System.getProperty("exam.downloadUrl", "https://school.example/app.apk");
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Each call received, as "METHOD path" below /api/android/. */
    public final List<String> calls = new ArrayList<>();
    private HttpServer server;

    public ExamBackend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/android/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void end(String uuid) {
        Session session = sessions.get(uuid);
        session.shouldEnd = true;
        session.examStatus = "ended";
    }

    public synchronized void lock(String uuid) {
        sessions.get(uuid).shouldLock = true;
    }

    public synchronized void invalidate(String uuid) {
        sessions.get(uuid).status = "invalidated";
    }

    public synchronized Session latest() {
        Session last = null;
        for (Session session : sessions.values()) {
            last = session;
        }
        return last;
    }

    public synchronized List<String> eventTypes(String uuid) {
        List<String> types = new ArrayList<>();
        for (JSONObject event : sessions.get(uuid).events) {
            types.add(event.optString("event_type"));
        }
        return types;
    }

    private static boolean interrupted(Session session) {
        return session.status.equals("backgrounded") || session.status.equals("unexpected_exit");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath().substring("/api/android/".length());
            String call = exchange.getRequestMethod() + " " + path;
            JSONObject answer;
            synchronized (this) {
                calls.add(call);
                answer = answer(call, path.split("/"), request, auth);
            }
            Object http = answer.remove("http");
            code = http == null ? 200 : (Integer) http;
            reply = answer.toString();
        } catch (JSONException e) {
            code = 400;
            reply = JSONObject.quote(e.getMessage());
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static JSONObject error(int http, String code, String message) throws JSONException {
        return new JSONObject().put("http", http).put("code", code).put("message", message);
    }

    private JSONObject answer(String call, String[] parts, JSONObject request, String auth) throws JSONException {
        if (call.equals("GET app-version")) {
            return new JSONObject().put("min_supported_version_code", minSupportedVersionCode)
                    .put("force_update", forceUpdate).put("download_url", downloadUrl);
        }
        if (call.equals("POST sessions/join")) {
            String device = request.optString("device_token");
            for (Session session : sessions.values()) {
                if (session.deviceToken.equals(device) && interrupted(session)) {
                    return error(409, "BACKUP_REQUIRED", "Sesi sebelumnya terputus; masukkan PIN cadangan");
                }
            }
            if (!request.optString("entry_pin").equals(entryPin)) {
                return error(422, "INVALID_ENTRY_PIN", "PIN masuk salah");
            }
            return newSession(request);
        }
        if (call.equals("POST sessions/restore")) {
            Session previous = sessions.get(request.optString("previous_session_uuid"));
            if (previous == null) {
                for (Session session : sessions.values()) {
                    if (session.deviceToken.equals(request.optString("device_token"))) {
                        previous = session;
                    }
                }
            }
            if (previous == null || !interrupted(previous) || !request.optString("backup_pin").equals(backupPin)) {
                return error(422, "INVALID_BACKUP_PIN", "PIN cadangan salah");
            }
            previous.status = "restored";
            return newSession(request);
        }
        Session session = parts.length == 3 && parts[0].equals("sessions") ? sessions.get(parts[1]) : null;
        if (session == null) {
            return error(404, "NOT_FOUND", "Tidak ditemukan");
        }
        String action = call.substring(0, call.indexOf(' ') + 1) + parts[2];
        if (action.equals("GET restore-status")) {
            return new JSONObject().put("restorable", interrupted(session));
        }
        if (auth == null || !auth.equals("Bearer " + session.token)) {
            return error(401, "UNAUTHENTICATED", "Token tidak valid");
        }
        switch (action) {
            case "POST heartbeat":
                session.heartbeats++;
                if (request.optString("app_state").equals("backgrounded")) {
                    session.status = "backgrounded";
                }
                return new JSONObject().put("current_session_status", session.status);
            case "GET state":
                return new JSONObject().put("session_status", session.status).put("exam_session_status", session.examStatus)
                        .put("should_end", session.shouldEnd).put("should_lock", session.shouldLock);
            case "POST events":
                JSONArray events = request.optJSONArray("events");
                int count = events == null ? 0 : events.length();
                for (int i = 0; i < count; i++) {
                    session.events.add(events.getJSONObject(i));
                }
                return new JSONObject().put("accepted", count);
            case "POST identity-sync":
                session.name = request.optString("elsph_name");
                session.username = request.optString("elsph_username");
                return new JSONObject().put("session_status", session.status);
            case "POST unexpected-exit":
                session.status = "unexpected_exit";
                return new JSONObject().put("session_status", session.status);
            case "POST quit-validate":
                if (!request.optString("quit_pin").equals(quitPin)) {
                    return error(422, "INVALID_QUIT_PIN", "PIN keluar salah");
                }
                session.status = "ended";
                return new JSONObject().put("valid", true);
            default:
                return error(404, "NOT_FOUND", "Tidak ditemukan");
        }
    }

    private JSONObject newSession(JSONObject request) throws JSONException {
        Session session = new Session();
        session.deviceToken = request.optString("device_token");
        session.name = request.optString("elsph_name");
        session.username = request.optString("elsph_username");
        sessions.put(session.uuid, session);
        return new JSONObject().put("student_app_session_uuid", session.uuid).put("auth_token", session.token)
                .put("session_status", session.status);
    }

    /**
     * Starts the stand-in alone: the port is the first argument (8080 when none); the PINs and the
     * version rule come from -Dexam.* properties.
     */
    public static void main(String[] args) throws IOException {
        ExamBackend backend = new ExamBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Exam server stand-in on " + backend.baseUrl());
    }
}
