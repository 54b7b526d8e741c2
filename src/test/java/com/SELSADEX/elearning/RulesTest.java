/*
 * Checks single MainActivity helpers and callbacks directly, without going through the UI:
 * skipping blank strings, the 60 s grace window, version gating, the split-screen size limits, the
 * home-press throttle, how ApiClient reports HTTP failures, and how session status replies are
 * handled. Callbacks get a Runnable that counts its runs, showing whether the step after a reply
 * went ahead. Most tests still call launch so that the activity, its prefs and its dialogs exist.
 */
package com.SELSADEX.elearning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import app.bridge.ApiClient;
import app.bridge.HttpGetTask;
import app.bridge.HttpPostTask;
import app.bridge.PinVerifyCallback;
import app.bridge.SessionCheckCallback;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTestBase {
    @Test
    public void firstNonEmptyStringSkipsBlankAndNull() throws Exception {
        JSONObject json = new JSONObject().put("a", "").put("b", JSONObject.NULL).put("c", "null").put("d", " ").put("e", "x");
        // Walking the keys: missing is absent, a is empty, b is JSON null, c is the text null and
        // d is a single space, so all are skipped and e gives x.
        assertEquals("x", MainActivity.firstNonEmptyString(json, "missing", "a", "b", "c", "d", "e"));
        // When no key has a usable value the result is an empty string, not null.
        assertEquals("", MainActivity.firstNonEmptyString(json, "a", "b", "c", "d"));
    }

    @Test
    public void gracePeriodEndsAfterSixtySeconds() {
        launch();
        activity.examActive = true;
        // Exactly 60000 ms since the last interaction is still inside the window and 60001 ms is
        // not, so the limit is inclusive.
        activity.lastInteractionTime = ShadowSystem.currentTimeMillis() - 60000;
        assertTrue(activity.isWithinGracePeriod());
        activity.lastInteractionTime = ShadowSystem.currentTimeMillis() - 60001;
        assertFalse(activity.isWithinGracePeriod());
        // Without an active exam there is no grace window, even right after an interaction.
        activity.examActive = false;
        activity.lastInteractionTime = ShadowSystem.currentTimeMillis();
        assertFalse(activity.isWithinGracePeriod());
    }

    @Test
    public void appVersionBlocksOnlyForcedNewerVersions() throws Exception {
        launch();
        int[] nextRuns = {0};
        PinVerifyCallback callback = new PinVerifyCallback(activity, () -> nextRuns[0]++);
        // Neither reply blocks: force_update is off in the first, and a minimum of 4 is not above
        // the app's own version in the second; a minimum of 5 blocks below, so the cut lies
        // between 4 and 5.
        callback.onReply(true, new JSONObject().put("force_update", false).put("min_supported_version_code", 9), null);
        callback.onReply(true, new JSONObject().put("force_update", true).put("min_supported_version_code", 4), null);
        callback.onReply(true, new JSONObject(), null);
        // A failed version check does not block either; the next step runs, bringing the count to
        // four.
        callback.onReply(false, null, "HTTP 500");
        assertFalse(activity.dialogSuppressed);
        assertEquals(4, nextRuns[0]);

        // An empty download_url makes the app fall back to its fixed download address.
        callback.onReply(true, new JSONObject().put("force_update", true).put("min_supported_version_code", 5).put("download_url", ""), null);
        assertTrue(activity.dialogSuppressed);
        assertEquals(4, nextRuns[0]);
        assertEquals("https://backend.example/download", activity.downloadUrl);
        assertEquals("Update aplikasi diperlukan", title(dialog()));
    }

    @Test
    public void windowSmallerThanScreenCountsAsSplit() {
        launch();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The limits are 96% of the real width and 82% of the real height; ceil puts the window
        // exactly on them, so for a 1080-pixel-wide display 1037 is full and 1036 counts as split.
        int width = (int) Math.ceil(metrics.widthPixels * 0.96);
        int height = (int) Math.ceil(metrics.heightPixels * 0.82);
        View root = activity.getWindow().getDecorView().getRootView();
        root.layout(0, 0, width, height);
        assertFalse(activity.detectSplitScreen("test"));
        root.layout(0, 0, width - 1, metrics.heightPixels);
        assertTrue(activity.detectSplitScreen("test"));
        root.layout(0, 0, metrics.widthPixels, height - 1);
        assertTrue(activity.detectSplitScreen("test"));
    }

    @Test
    public void homePressesWithin1500MsAreDropped() {
        launch();
        login();
        // The first press is sent, the second at 1499 ms is dropped, and the third at 1500 ms is
        // sent, so the 1500 ms gap is measured from the last press that was sent and is inclusive.
        activity.reportHomePressed("test");
        advance(1499);
        activity.reportHomePressed("test");
        advance(1);
        activity.reportHomePressed("test");
        settle();
        assertEquals(2, Collections.frequency(events(), "home_pressed"));
    }

    @Test
    public void httpFailuresCarryServerMessageOrStatus() throws Exception {
        // A bare server that answers every request with status 500 and the non-JSON body oops.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            byte[] body = "oops".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        ApiClient api = new ApiClient(new Handler(Looper.getMainLooper()));
        Object[] got = new Object[5];
        try {
            get(api, "/api/android/sessions/none/state", got);
            assertEquals(Boolean.FALSE, got[0]);
            assertNotNull(got[1]);
            assertEquals("Tidak ditemukan", got[2]);

            ApiClient.baseUrl = "http://127.0.0.1:" + plain.getAddress().getPort();
            get(api, "/x", got);
            // With a non-JSON body, the parsed JSON is null and the message falls back to HTTP and
            // the status code.
            assertArrayEquals(new Object[] {false, null, "HTTP 500"}, new Object[] {got[0], got[1], got[2]});
            post(api, got);
            // A POST failure also passes on the status code and the raw body text.
            assertArrayEquals(new Object[] {false, 500, "oops", null, "HTTP 500"}, got);

            // The socket is closed as soon as its port is read, so later connections to that port
            // are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                ApiClient.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
            }
            get(api, "/x", got);
            assertEquals(Boolean.FALSE, got[0]);
            assertNull(got[1]);
            assertNotNull(got[2]);
            post(api, got);
            // On a connection failure a POST reports code 0 and an empty raw text, and the message
            // carries the error.
            assertArrayEquals(new Object[] {false, 0, "", null}, new Object[] {got[0], got[1], got[2], got[3]});
            assertNotNull(got[4]);
        } finally {
            plain.stop(0);
        }
    }

    private static void get(ApiClient api, String path, Object[] got) {
        new HttpGetTask(api, path, null, (ok, json, message) -> {
            got[0] = ok;
            got[1] = json;
            got[2] = message;
        }).run();
        // The task runs on the test thread and delivers its reply through the main-looper Handler,
        // so idling the looper brings it in before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void post(ApiClient api, Object[] got) {
        new HttpPostTask(api, "/x", null, new JSONObject(), (ok, code, raw, json, message) -> {
            got[0] = ok;
            got[1] = code;
            got[2] = raw;
            got[3] = json;
            got[4] = message;
        }).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionStatusRepliesDecideWhatFollows() throws Exception {
        launch();
        int[] nextRuns = {0};
        // An active status keeps the session and runs the next step.
        check("active", nextRuns);
        assertEquals(1, nextRuns[0]);
        assertTrue(activity.hasActiveSession());

        // Ended and backgrounded each show their own toast and mark the session as restorable.
        check("ended", nextRuns);
        assertEquals("Sesi tidak aktif. Silakan login lagi.", toast());
        assertTrue(activity.getPrefs().getBoolean("pending_restore", false));

        check("backgrounded", nextRuns);
        assertEquals("Koneksi hilang. Silakan login lagi.", toast());
        assertTrue(activity.getPrefs().getBoolean("pending_restore", false));

        // Invalidated clears the session without offering a restore, and the next step did not
        // run, so the counter is still one.
        check("invalidated", nextRuns);
        assertFalse(activity.hasActiveSession());
        assertFalse(activity.getPrefs().getBoolean("pending_restore", false));
        assertEquals(1, nextRuns[0]);

        startFakeSession();
        // A failed check drops the session, sets overlayReported and keeps the uuid for a restore.
        new SessionCheckCallback(activity, "uuid", null).onReply(false, null, "HTTP 500");
        assertFalse(activity.hasActiveSession());
        assertTrue(activity.overlayReported);
        assertEquals("uuid", activity.getPrefs().getString("previous_session_uuid", null));
    }

    private void check(String status, int[] nextRuns) throws Exception {
        // Each check seeds the prefs and examActive again, because a previous reply may have
        // cleared them.
        startFakeSession();
        new SessionCheckCallback(activity, "uuid", () -> nextRuns[0]++).onReply(true, new JSONObject().put("current_session_status", status), null);
    }

    private void startFakeSession() {
        activity.getPrefs().edit().putString("session_uuid", "uuid").putString("auth_token", "token").apply();
        activity.examActive = true;
    }
}
