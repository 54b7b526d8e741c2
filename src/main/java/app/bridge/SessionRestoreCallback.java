/*
 * Completes the backup-PIN restore path started by PinEntryCallback and applies server status
 * replies to the running exam. Both methods act on state held by MainActivity: the stored session
 * id and token, the heartbeat, screen pinning and the screen shown.
 */
package app.bridge;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Toast;

import com.SELSADEX.elearning.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * onResponse handles the backup-PIN restore reply. onReply handles a status reply that carries end,
 * lock and session-state fields.
 */
public final class SessionRestoreCallback implements ReplyCallback, ResponseCallback {
    public final MainActivity activity;

    public SessionRestoreCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onResponse(Boolean bool, Integer num, Object obj, Object obj2, Object obj3) {
        MainActivity mainActivity = this.activity;
        // Cleared first, ending the outstanding-restore state that PinEntryCallback set before
        // sending.
        mainActivity.pinSubmitted = false;
        // A successful reply with no body takes the failure path below.
        if (bool.booleanValue() && obj2 != null) {
            String sessionUuid = MainActivity.firstNonEmptyString((JSONObject) obj2, "student_app_session_uuid", "uuid_sesi");
            String authToken = MainActivity.firstNonEmptyString((JSONObject) obj2, "auth_token", "token_auth");
            // A blank id or token returns silently, with neither the success steps nor the
            // wrong-PIN toast.
            if (StringsKt.isBlank(sessionUuid) || StringsKt.isBlank(authToken)) {
                return;
            }
            SharedPreferences prefs = mainActivity.getPrefs();
            prefs.edit().putString("session_uuid", sessionUuid).putString("auth_token", authToken).apply();
            mainActivity.clearRestorePrefs();
            mainActivity.resetInputFields();
            mainActivity.cancelHeartbeat();
            // Posting heartbeatTask right after cancelling restarts the heartbeat with an
            // immediate beat.
            mainActivity.mainHandler.post(mainActivity.heartbeatTask);
            // Three info events, in this order, mark the restore.
            MainActivity.sendSimpleEvent(mainActivity, "backup_pin_attempt", "info");
            MainActivity.sendSimpleEvent(mainActivity, "backup_pin_success", "info");
            MainActivity.sendSimpleEvent(mainActivity, "session_restored", "info");

            mainActivity.startExam();
            mainActivity.requestScreenPinning();
            // As with an entry PIN, the portal is loaded only over a missing, blank or about:blank
            // page.
            WebView webView = mainActivity.webView;
            if (webView != null) {
                String url = webView.getUrl();
                if (url != null && !StringsKt.isBlank(url)) {
                    WebView webView2 = mainActivity.webView;
                    if (webView2 != null) {
                        if (!Intrinsics.areEqual(webView2.getUrl(), "about:blank")) {
                            return;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                WebView webView3 = mainActivity.webView;
                if (webView3 != null) {
                    webView3.loadUrl("https://portal.school.example/");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // On failure, backup_pin_attempt is logged at warning level instead of info, then the app
        // returns to login.
        Toast.makeText(mainActivity, "PIN salah", Toast.LENGTH_LONG).show();
        MainActivity.sendSimpleEvent(mainActivity, "backup_pin_attempt", "warning");
        mainActivity.cancelHeartbeat();
        mainActivity.showLoginScreen();
        mainActivity.pendingName = null;
    }

    @Override
    public void onReply(Boolean bool, Object obj, Object obj2) {
        // A failed reply, or one without a body, changes nothing.
        if (bool.booleanValue() && obj != null) {
            JSONObject json = (JSONObject) obj;
            boolean shouldEndLegacy = json.optBoolean("harus_berakhir", false);
            boolean shouldEnd = json.optBoolean("should_end", shouldEndLegacy);
            boolean shouldLockLegacy = json.optBoolean("harus_kunci", false);
            // The English key takes priority and the legacy key only supplies its default:
            // {"harus_kunci":true} locks, but {"should_lock":false,"harus_kunci":true} does not.
            // should_end works the same way.
            boolean shouldLock = json.optBoolean("should_lock", shouldLockLegacy);
            String examStatus = MainActivity.firstNonEmptyString(json, "exam_session_status", "status_ujian");
            String sessionStatus = MainActivity.firstNonEmptyString(json, "session_status", "status_sesi");
            MainActivity mainActivity = this.activity;
            // Pinning is requested before the status checks, so it happens even when the session
            // is then reset or ended.
            if (shouldLock) {
                mainActivity.requestScreenPinning();
            }
            // The checks run in order: backgrounded resets with a message and false, invalidated
            // resets with an empty message and true, and each returns before the end check.
            if (sessionStatus.equals("backgrounded")) {
                mainActivity.resetExam("Koneksi hilang. Silakan login lagi.", false);
                return;
            }
            if (sessionStatus.equals("invalidated")) {
                mainActivity.resetExam("", true);
                return;
            }
            // Any of the three end signals clears stored session and restore data, stops the
            // heartbeat, leaves lock task mode and finishes this activity together with those
            // below it in the task.
            if (shouldEnd || examStatus.equals("ended") || sessionStatus.equals("ended")) {
                Toast.makeText(mainActivity, "Sesi diakhiri pengawas", Toast.LENGTH_LONG).show();
                mainActivity.clearSessionPrefs();
                mainActivity.clearRestorePrefs();
                mainActivity.cancelHeartbeat();
                mainActivity.releaseLockTask();
                mainActivity.finishAffinity();
            }
        }
    }
}
