/*
 * Runs a proctored exam inside a WebView. A login form collects a PIN. joinSession sends it with
 * device details to the server, and server callbacks then move the screen between the login and
 * exam containers through showLoginScreen and startExam. While examActive is set, lifecycle hooks,
 * touch and key dispatch, and detectSplitScreen watch for backgrounding, overlays, screenshots and
 * multi-window use, report them as session events, and can end the session. Session state lives in
 * SharedPreferences keys (session_uuid, auth_token, pending_restore, previous_session_uuid,
 * background_at, device_token) that onCreate, onResume, onPause and the reporting methods all read
 * or write. Requests run on new threads through a lazily built ApiClient, and their results go to
 * callback objects.
 */
package com.SELSADEX.elearning;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.bridge.ActivityProvider;
import app.bridge.ActivityTask;
import app.bridge.ActivityWatchdogTask;
import app.bridge.ApiClient;
import app.bridge.BackPressCallback;
import app.bridge.ConsumeLongClickListener;
import app.bridge.DialogCancelListener;
import app.bridge.DialogDismissListener;
import app.bridge.ExitDialogShowListener;
import app.bridge.HttpGetTask;
import app.bridge.HttpPostTask;
import app.bridge.JsValueCallback;
import app.bridge.MainClickListener;
import app.bridge.MediaStoreObserver;
import app.bridge.NoSelectWebViewClient;
import app.bridge.PinEntryCallback;
import app.bridge.PinVerifyCallback;
import app.bridge.ProgressWebChromeClient;
import app.bridge.ReplyCallback;
import app.bridge.ResponseCallback;
import app.bridge.ScreenCaptureListener;
import app.bridge.SessionCheckCallback;
import app.bridge.SupportUtils;
import app.bridge.TouchPositionListener;
import app.bridge.WindowSafetyMetrics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single screen for both login and exam, so the visibility of loginContainer and
 * examContainer is the main UI state; startExam, showLoginScreen and resetExam are the only shown
 * places that swap it.
 */
public final class MainActivity extends AppCompatActivity {
    public EditText pinInput;
    public Button submitButton;
    public TextView sessionNameText;
    public WebView webView;
    public View loginContainer;
    public View examContainer;
    public EditText nameInput;
    public ScreenCaptureListener screenCaptureCallback;
    public MediaStoreObserver mediaObserver;
    /**
     * Bound to the main looper, so every task posted or removed through it runs on the UI thread;
     * the same task objects are removed before re-posting to avoid duplicate schedules.
     */
    public final Handler mainHandler;
    /**
     * Built from ActivityProvider index 0 on first getValue; postJson, fetchJson, joinSession and
     * syncIdentity all share this one instance.
     */
    public final Lazy apiClientHolder;
    /**
     * Built from ActivityProvider index 1 on first getValue and read through getPrefs, so nothing
     * touches preferences while the activity is being constructed.
     */
    public final Lazy prefsHolder;
    /**
     * Gates almost all monitoring: reports, background timeouts and heartbeats only happen while
     * this is true; set by startExam, cleared by showLoginScreen.
     */
    public boolean examActive;
    public AlertDialog pinningDialog;
    /**
     * True from a pinning request until isPinningActive sees lock task mode on; while true,
     * isWithinGracePeriod treats pauses and window changes as expected.
     */
    public boolean pinningPending;
    /**
     * Makes reportOverlay act only once per exam; startExam clears it for the next exam.
     */
    public boolean overlayReported;
    /**
     * Throttle timestamps in epoch millis: obscured-touch reports are spaced at least 3000 ms
     * apart.
     */
    public long lastOverlayTime;
    /**
     * Screenshot reports are spaced at least 3000 ms apart using this timestamp.
     */
    public long lastScreenshotTime;
    /**
     * Home or back reports are spaced at least 1500 ms apart using this timestamp.
     */
    public long lastHomePressTime;
    public boolean backgroundHandled;
    /**
     * Start of the 60-second grace window checked by isWithinGracePeriod; refreshed by startExam,
     * startPinning and showPinningRequired.
     */
    public long lastInteractionTime;
    public AlertDialog updateDialog;
    /**
     * When true, isWithinGracePeriod returns true, so pauses and split-screen checks are ignored
     * during an exam.
     */
    public boolean dialogSuppressed;
    /**
     * Spaces actual startPinning calls from requestScreenPinning at least 3000 ms apart.
     */
    public long lastPinRequestTime;
    public float lastTouchRawX;
    public float lastTouchRawY;
    public float lastTouchX;
    public float lastTouchY;
    public int lastRootWidth;
    public int lastRootHeight;
    /**
     * Either "active" (set in the constructor and onResume) or "backgrounded" (set in onPause when
     * the pause is not excused).
     */
    public String appState;
    public String elsphName;
    public String elsphUsername;
    public long lastEventTime;
    public String typedName;
    public String pendingName;
    public String cachedSessionName;
    public String cachedDisplayName;
    /**
     * Set when an identity-sync request is sent and cleared by resetExam, so callers can tell
     * whether the current session has already been synced.
     */
    public boolean identitySynced;
    public boolean pinSubmitted;
    public boolean lockTaskPending;
    public String downloadUrl;
    public final ActivityTask focusLossTask;
    public final ActivityTask backgroundTimeoutTask;
    public final ActivityWatchdogTask startupCheckTask;
    public final ActivityWatchdogTask heartbeatTask;
    public final ActivityWatchdogTask pinCheckTask;
    /**
     * Reset to zero by resetExam together with the other per-session fields.
     */
    public int attemptCount;
    public int pendingRetryCount;

    /**
     * The integer passed to ActivityProvider, ActivityTask and ActivityWatchdogTask selects which
     * behaviour each instance runs. The same task objects are reused for the activity's lifetime
     * so that removeCallbacks can cancel them by identity.
     */
    public MainActivity() {
        ActivityProvider apiProvider = new ActivityProvider(this, 0);
        ActivityProvider prefsProvider = new ActivityProvider(this, 1);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.apiClientHolder = LazyKt.lazy(apiProvider);
        this.prefsHolder = LazyKt.lazy(prefsProvider);
        this.typedName = "";
        this.appState = "active";
        this.downloadUrl = "https://app.example/download";
        this.heartbeatTask = new ActivityWatchdogTask(this, 0);
        this.pinCheckTask = new ActivityWatchdogTask(this, 1);
        this.backgroundTimeoutTask = new ActivityTask(this, 2);
        this.startupCheckTask = new ActivityWatchdogTask(this, 2);
        this.focusLossTask = new ActivityTask(this, 3);
    }

    /**
     * Tries keys in order and returns the first value that is neither blank nor the literal text
     * "null", or "" when none qualify. For example, with {"a":"null","b":"  ","c":"x"} and keys a,
     * b, c it returns "x"; a missing key reads as "" and is skipped.
     */
    public static String firstNonEmptyString(JSONObject json, String... keys) {
        for (String key : keys) {
            String value = json.optString(key, "");
            if (!StringsKt.isBlank(value) && !value.equals("null")) {
                return value;
            }
        }
        return "";
    }

    public final SharedPreferences getPrefs() {
        return (SharedPreferences) this.prefsHolder.getValue();
    }

    /**
     * Creates a random UUID on first call and stores it, so later calls and later launches return
     * the same token until app data is cleared. apply writes asynchronously, but the in-memory
     * preferences already hold the new value.
     */
    public final String getDeviceToken() {
        String it = getPrefs().getString("device_token", null);
        if (it != null && !StringsKt.isBlank(it)) {
            return it;
        }
        String uuid = UUID.randomUUID().toString();
        getPrefs().edit().putString("device_token", uuid).apply();
        return uuid;
    }

    /**
     * A session counts as active only when both session_uuid and auth_token are present and
     * non-blank; one without the other returns false.
     */
    public final boolean hasActiveSession() {
        String uuid = getSessionUuid();
        if (uuid == null || StringsKt.isBlank(uuid)) {
            return false;
        }
        String token = getAuthToken();
        return (token == null || StringsKt.isBlank(token)) ? false : true;
    }

    public final String getSessionUuid() {
        return getPrefs().getString("session_uuid", null);
    }

    public final String getAuthToken() {
        return getPrefs().getString("auth_token", null);
    }

    /**
     * Removes only the credentials; restore keys such as pending_restore are left for
     * clearRestorePrefs.
     */
    public final void clearSessionPrefs() {
        getPrefs().edit().remove("session_uuid").remove("auth_token").apply();
    }

    /**
     * Adapts the five-argument ResponseCallback to ReplyCallback by dropping the status code and
     * raw body, so callers see only ok, parsed JSON and message. Each call starts its own thread.
     */
    public final void postJson(String path, JSONObject body, String token, ReplyCallback cb) {
        ApiClient apiClient = (ApiClient) this.apiClientHolder.getValue();
        ResponseCallback wrapped = (ok, code, raw, json, message) -> cb.onReply(ok, json, message);
        new Thread(new HttpPostTask(apiClient, path, token, body, wrapped)).start();
    }

    /**
     * Unlike postJson, the ReplyCallback goes straight to HttpGetTask without adaptation; a null
     * token sends the request without credentials.
     */
    public final void fetchJson(String path, String token, ReplyCallback cb) {
        ApiClient apiClient = (ApiClient) this.apiClientHolder.getValue();
        new Thread(new HttpGetTask(apiClient, path, token, cb)).start();
    }

    /**
     * Returns the form to normal PIN mode, undoing the hint and button text that promptBackupPin
     * sets.
     */
    public final void resetInputFields() {
        EditText editText = this.pinInput;
        editText.setHint("PIN");
        Button btn = this.submitButton;
        btn.setText("Kirim");
    }

    /**
     * Stops heartbeat and pin-check scheduling and leaves lock task mode before showing the form,
     * so no exam task fires after the user is back on the login screen.
     */
    public final void showLoginScreen() {
        this.examActive = false;
        this.pinningPending = false;
        this.backgroundHandled = false;
        cancelHeartbeat();
        this.mainHandler.removeCallbacks(this.pinCheckTask);
        releaseLockTask();
        View view = this.loginContainer;
        view.setVisibility(View.VISIBLE);
        View view2 = this.examContainer;
        view2.setVisibility(View.GONE);
    }

    /**
     * Lock task cannot start reliably without window focus, so it retries through ActivityTask 4
     * on the WebView's queue every 300 ms until focus arrives. Failures from startLockTask are
     * swallowed, so the caller gets no error.
     */
    public final void startPinning() {
        if (!hasWindowFocus()) {
            WebView webView = this.webView;
            webView.postDelayed(new ActivityTask(this, 4), 300L);
            return;
        }
        this.lastInteractionTime = System.currentTimeMillis();
        try {
            startLockTask();
        } catch (Exception e) {
        }
    }

    /**
     * Clearing background_at here stops onResume from treating a timestamp left by an earlier
     * pause as a long absence. Removing pinCheckTask before posting it keeps only one instance
     * queued even if startExam runs twice.
     */
    public final void startExam() {
        this.examActive = true;
        this.pinningPending = true;
        this.backgroundHandled = false;
        this.overlayReported = false;
        this.lastInteractionTime = System.currentTimeMillis();
        this.mainHandler.removeCallbacks(this.backgroundTimeoutTask);
        getPrefs().edit().remove("background_at").apply();
        View view = this.loginContainer;
        view.setVisibility(View.GONE);
        View view2 = this.examContainer;
        view2.setVisibility(View.VISIBLE);
        this.mainHandler.removeCallbacks(this.pinCheckTask);
        this.mainHandler.post(this.pinCheckTask);
    }

    public final boolean isLockTaskActive() {
        // Both locked and pinned lock-task states count, since only LOCK_TASK_MODE_NONE returns
        // false.
        return getSystemService(ActivityManager.class).getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    /**
     * Flags and the pinning dialog are cleared before the stop attempt, so the activity's state is
     * reset even when stopLockTask throws. stopLockTask is called only while a lock task is
     * actually active.
     */
    public final void releaseLockTask() {
        this.pinningPending = false;
        AlertDialog dialog = this.pinningDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.pinningDialog = null;
        this.lockTaskPending = false;
        try {
            if (isLockTaskActive()) {
                stopLockTask();
            }
        } catch (Exception e) {
        }
    }

    public final void cancelHeartbeat() {
        this.mainHandler.removeCallbacks(this.heartbeatTask);
    }

    public final void clearRestorePrefs() {
        getPrefs().edit().remove("pending_restore").remove("previous_session_uuid").remove("background_at").apply();
    }

    /**
     * A non-blank previousUuid is saved as pending_restore so the next onCreate asks the server
     * for restore-status. A blank or null one only logs out, and any older restore keys are left
     * as they were.
     */
    public static void endSession(MainActivity activity, String previousUuid) {
        if (previousUuid != null && !StringsKt.isBlank(previousUuid)) {
            activity.getPrefs().edit().putBoolean("pending_restore", true).putString("previous_session_uuid", previousUuid).apply();
        }
        activity.clearSessionPrefs();
        activity.resetInputFields();
        activity.showLoginScreen();
        EditText text = activity.pinInput;
        Editable editableText = text.getText();
        if (editableText != null) {
            editableText.clear();
        }
        activity.pendingName = null;
    }

    /**
     * Keeps previousUuid as the restore candidate and turns the login form into backup-PIN mode,
     * so the next submit restores that session.
     */
    public static void promptBackupPin(MainActivity activity, String previousUuid) {
        activity.getPrefs().edit().putBoolean("pending_restore", true).putString("previous_session_uuid", previousUuid).apply();
        activity.showLoginScreen();
        activity.pinInput.setHint("PIN cadangan");
        activity.submitButton.setText("Pulihkan");
    }

    /**
     * The session UUID is read before clearSessionPrefs wipes it. With clearSessionState true, all
     * restore data is dropped; with false, the current UUID becomes the restore candidate. For
     * example, resetExam("", false) with session "abc" leaves pending_restore=true and
     * previous_session_uuid="abc". A blank message shows no toast.
     */
    public final void resetExam(String message, boolean clearSessionState) {
        if (!StringsKt.isBlank(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        String sessionUuid = getSessionUuid();
        clearSessionPrefs();
        if (clearSessionState) {
            clearRestorePrefs();
        } else if (sessionUuid != null && !StringsKt.isBlank(sessionUuid)) {
            getPrefs().edit().putBoolean("pending_restore", true).putString("previous_session_uuid", sessionUuid).apply();
        }
        cancelHeartbeat();
        this.mainHandler.removeCallbacks(this.pinCheckTask);
        releaseLockTask();
        this.elsphName = null;
        this.elsphUsername = null;
        this.pendingName = null;
        this.cachedSessionName = null;
        this.cachedDisplayName = null;
        this.identitySynced = false;
        this.attemptCount = 0;
        resetInputFields();
        EditText editText = this.pinInput;
        Editable editableText = editText.getText();
        if (editableText != null) {
            editableText.clear();
        }
        // Web cookies, storage, history, cache and form data are all wiped, and about:blank
        // replaces the page, so the next user of the device starts without the previous exam
        // login.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        WebStorage.getInstance().deleteAllData();
        WebView webView = this.webView;
        webView.stopLoading();
        WebView webView2 = this.webView;
        webView2.clearHistory();
        WebView webView3 = this.webView;
        webView3.clearCache(true);
        WebView webView4 = this.webView;
        webView4.clearFormData();
        WebView webView5 = this.webView;
        webView5.loadUrl("about:blank");
        showLoginScreen();
    }

    /**
     * Returns early without any scheduling when split screen is detected. Otherwise the 3000 ms
     * throttle decides whether to start pinning. For example, calls at 0, 2000 and 3500 ms start
     * pinning at 0 and 3500 only, and the 2000 ms call just sets pinningPending. ActivityTask 6 is
     * posted after 500 ms in every case that passes the split-screen check, even when lock task
     * mode is already on.
     */
    public final void requestScreenPinning() {
        if (detectSplitScreen("before_screen_pinning")) {
            return;
        }
        if (!isLockTaskActive()) {
            this.pinningPending = true;
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.lastPinRequestTime >= 3000) {
                this.lastPinRequestTime = currentTimeMillis;
                startPinning();
            }
        }
        WebView webView = this.webView;
        webView.postDelayed(new ActivityTask(this, 6), 500L);
    }

    public final void readDisplayedName() {
        if (!this.examActive) {
            return;
        }
        // The script collapses whitespace in the user label and returns it if it has at least
        // three characters. Otherwise it returns a __DEBUG__ string with the page URL and title,
        // so JsValueCallback must tell a real name from this marker.
        String readerJs = "(function() {\n  var el = document.querySelector('span.usertext.me-1');\n  var text = el ? (el.innerText || el.textContent || '') : '';\n  text = String(text).replace(/\\s+/g, ' ').trim();\n\n  if (text.length >= 3) return text;\n\n  return '__DEBUG__ missing span.usertext.me-1 | url=' + location.href + ' | title=' + document.title;\n})();";
        WebView webView = this.webView;
        webView.evaluateJavascript(readerJs, new JsValueCallback(this));
    }

    /**
     * Nothing is sent when the trimmed PIN is blank. Each value goes under both an English key and
     * its alias key. No auth token is passed, because a session has not been granted yet. The
     * server reply goes to PinEntryCallback mode 1 together with the name.
     */
    public final void joinSession(String name) {
        try {
            String pin;
            EditText text = this.pinInput;
            Editable it = text.getText();
            if (it == null || (pin = it.toString()) == null || (pin = StringsKt.trim(pin).toString()) == null) {
                pin = "";
            }
            if (StringsKt.isBlank(pin)) {
                return;
            }
            this.pinSubmitted = true;
            JSONObject obj = new JSONObject();
            obj.put("entry_pin", pin);
            obj.put("pin_masuk", pin);
            obj.put("typed_name", this.typedName);
            obj.put("nama_input", this.typedName);
            obj.put("elsph_name", name);
            obj.put("nama_el_sph", name);
            String username = this.elsphUsername;
            // The username falls back to the displayed name when no separate username is known;
            // the same rule is used in syncIdentity and sendHeartbeat.
            obj.put("elsph_username", username == null ? name : username);
            obj.put("device_token", getDeviceToken());
            // Stores Secure.ANDROID_ID exactly as read, or an empty string when it is null.
            String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
            if (androidId == null) {
                androidId = "";
            }
            obj.put("android_id_hash", androidId);
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("model", Build.MODEL);
            obj.put("brand", Build.BRAND);
            String version = Build.VERSION.RELEASE;
            if (version == null) {
                version = "unknown";
            }
            obj.put("android_version", version);
            String appVersion = "1.0.0";
            try {
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                if (versionName != null) {
                    appVersion = versionName;
                }
            } catch (Exception e) {
            }
            obj.put("app_version", appVersion);
            // The app version code is a constant sent with every join, separate from the
            // versionName read just above.
            obj.put("app_version_code", 4);
            // Only the first signing hash is sent, and only when at least one exists, so the key
            // is omitted rather than set to null.
            List<String> sigs = SupportUtils.getSigningHashes(this);
            String sig = sigs.isEmpty() ? null : sigs.get(0);
            if (sig != null) {
                obj.put("app_signature_sha256", sig);
            }
            WebView webView = this.webView;
            String url = webView.getUrl();
            String currentUrl = url;
            if (url == null) {
                currentUrl = "https://school.example/";
            }
            obj.put("current_url", currentUrl);
            WebView webView2 = this.webView;
            String url2 = webView2.getUrl();
            obj.put("url_terakhir", url2 != null ? url2 : "https://school.example/");
            PinEntryCallback pinEntryCallback = new PinEntryCallback(this, name, 1);
            ApiClient apiClient = (ApiClient) this.apiClientHolder.getValue();
            new Thread(new HttpPostTask(apiClient, "/api/android/sessions/join", null, obj, pinEntryCallback)).start();
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Sends nothing unless a session UUID and token exist and the name is non-blank; the token is
     * checked only for null, not for blank. identitySynced is set before the request starts, so it
     * stays true whether or not the server accepts the sync.
     */
    public final void syncIdentity(String name) {
        try {
            String sessionUuid = getSessionUuid();
            if (sessionUuid != null) {
                String authToken = getAuthToken();
                if (authToken != null && !StringsKt.isBlank(name)) {
                    this.identitySynced = true;

                    JSONObject payload = new JSONObject();
                    payload.put("elsph_name", name);
                    payload.put("nama_el_sph", name);

                    String username = this.elsphUsername;

                    payload.put("elsph_username", username == null ? name : username);

                    WebView wv = this.webView;
                    String defaultUrl = "https://school.example/";

                    String currentUrl = wv.getUrl();

                    payload.put("current_url", currentUrl == null ? defaultUrl : currentUrl);

                    WebView wv2 = this.webView;

                    String lastUrl = wv2.getUrl();

                    payload.put("url_terakhir", lastUrl == null ? defaultUrl : lastUrl);

                    // Each timestamp key calls currentIsoTimestamp separately, so the two values
                    // can differ slightly.
                    payload.put("happened_at", currentIsoTimestamp());

                    payload.put("terjadi_pada", currentIsoTimestamp());

                    String path = "/api/android/sessions/" + sessionUuid + "/identity-sync";

                    Log.d("IdentitySync", "POST " + path);

                    Log.d("IdentitySync", "payload=" + payload);

                    PinEntryCallback syncCallback = new PinEntryCallback(this, name, 2);

                    ApiClient apiClient = (ApiClient) this.apiClientHolder.getValue();

                    new Thread(new HttpPostTask(apiClient, path, authToken, payload, syncCallback)).start();
                }
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * The throttle timestamp is updated before sendSessionEvent runs, so a press with no session
     * still blocks reports for the next 1500 ms. The check does not require examActive, but the
     * only shown caller checks it.
     */
    public final void reportHomePressed(String source) {
        try {
            long now = System.currentTimeMillis();
            if (now - this.lastHomePressTime < 1500) {
                return;
            }
            this.lastHomePressTime = now;
            JSONObject payload = new JSONObject();
            payload.put("source", source);
            sendSessionEvent("home_pressed", "warning", payload);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Fires only once per exam because overlayReported is set. The UUID and token are read for
     * both requests before endSession clears the preferences, because sendSessionEvent and
     * postJson read them at call time. The unexpected-exit reply is ignored. Then endSession
     * stores the UUID as a restore candidate and returns to login.
     */
    public final void reportOverlay(String reason) {
        try {
            if (this.examActive && hasActiveSession() && !this.overlayReported) {
                this.overlayReported = true;
                String sessionUuid = getSessionUuid();
                JSONObject metadata = new JSONObject();
                metadata.put("source", reason);
                metadata.put("reason", reason);
                sendSessionEvent("overlay_detected", "danger", metadata);
                String currentSessionUuid = getSessionUuid();
                if (currentSessionUuid != null) {
                    String authToken = getAuthToken();
                    if (authToken != null) {
                        JSONObject payload = new JSONObject();
                        payload.put("reason", reason);
                        payload.put("alasan", reason);
                        payload.put("happened_at", currentIsoTimestamp());
                        payload.put("terjadi_pada", currentIsoTimestamp());
                        JSONObject payloadJson = new JSONObject();
                        payloadJson.put("source", "android");
                        WebView webView = this.webView;
                        String url = webView.getUrl();
                        payloadJson.put("current_url", url == null ? "https://school.example/" : url);
                        payload.put("payload", payloadJson);
                        postJson("/api/android/sessions/" + currentSessionUuid + "/unexpected-exit", payload, authToken, (ok, json, message) -> { });
                    }
                }
                endSession(this, sessionUuid);
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * True only while pinning was requested and lock task is not yet on. The first call that sees
     * lock task mode active clears pinningPending, so later calls return false without the flag.
     */
    public final boolean isPinningActive() {
        if (!this.pinningPending) {
            return false;
        }
        if (isLockTaskActive()) {
            this.pinningPending = false;
            return false;
        }
        return true;
    }

    /**
     * Outside an exam this is always false. Within one, an active lock task, pending pinning, a
     * visible pinning or update dialog, or dialogSuppressed each excuse the event. Otherwise it is
     * true only within 0 to 60000 ms of lastInteractionTime. For example, 60000 ms after the last
     * interaction it returns true and at 60001 ms false, and a negative gap, from the clock moving
     * back, returns false.
     */
    public final boolean isWithinGracePeriod() {
        if (!this.examActive) {
            return false;
        }
        if (isLockTaskActive() || isPinningActive()) {
            return true;
        }
        AlertDialog dialog = this.pinningDialog;
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        if (this.dialogSuppressed) {
            return true;
        }
        AlertDialog updateDialog = this.updateDialog;
        if (updateDialog != null && updateDialog.isShowing()) {
            return true;
        }
        long elapsed = System.currentTimeMillis() - this.lastInteractionTime;
        return 0 <= elapsed && elapsed < 60001;
    }

    /**
     * Refreshing lastInteractionTime restarts the grace window, and clearing the background
     * timeout and background_at stops the pause caused by the dialog from ending the session. The
     * dialog cannot be cancelled, and only one copy is shown at a time.
     */
    public final void showPinningRequired() {
        this.lastInteractionTime = System.currentTimeMillis();
        this.mainHandler.removeCallbacks(this.backgroundTimeoutTask);
        getPrefs().edit().remove("background_at").apply();
        AlertDialog dialog = this.pinningDialog;
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Screen pinning wajib");
            builder.setMessage("Untuk lanjut ujian, aktifkan screen pinning terlebih dahulu.");
            builder.setCancelable(false);
            DialogCancelListener reactivate = new DialogCancelListener(this);
            builder.setPositiveButton("Aktifkan lagi", reactivate);
            AlertDialog newDialog = builder.create();
            this.pinningDialog = newDialog;
            newDialog.show();
        }
    }

    /**
     * Sends nothing without both a UUID and a token. The name fields are included only when
     * elsphName is non-blank. SessionCheckCallback receives the UUID used for the request and the
     * resolve provider, so it can compare the reply against the session that was current when the
     * heartbeat was sent.
     */
    public final void sendHeartbeat(String appState, ActivityProvider resolve) {
        try {
            String sessionUuid = getSessionUuid();
            if (sessionUuid != null) {
                String authToken = getAuthToken();
                if (authToken != null) {
                    JSONObject payload = new JSONObject();
                    WebView webView = this.webView;
                    String url = webView.getUrl();
                    String currentUrl = url;
                    if (url == null) {
                        currentUrl = "https://school.example/";
                    }
                    payload.put("current_url", currentUrl);
                    WebView webView2 = this.webView;
                    String url2 = webView2.getUrl();
                    payload.put("url_terakhir", url2 != null ? url2 : "https://school.example/");
                    payload.put("app_state", appState);
                    payload.put("status_aplikasi", appState);
                    payload.put("occurred_at", currentIsoTimestamp());
                    payload.put("terjadi_pada", currentIsoTimestamp());
                    String currentName = this.elsphName;
                    if (currentName != null && !StringsKt.isBlank(currentName)) {
                        payload.put("elsph_name", this.elsphName);
                        payload.put("nama_el_sph", this.elsphName);
                        String name = this.elsphUsername;
                        payload.put("elsph_username", name == null ? this.elsphName : name);
                    }
                    postJson("/api/android/sessions/" + sessionUuid + "/heartbeat", payload, authToken, new SessionCheckCallback(this, sessionUuid, resolve));
                }
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Acts only during an exam with an active session. Within that, reports are spaced at least
     * 3000 ms apart, so a burst of capture notifications produces one event.
     */
    public final void reportScreenshotAttempt(String source) {
        try {
            if (this.examActive && hasActiveSession()) {
                long now = System.currentTimeMillis();
                if (now - this.lastScreenshotTime < 3000) {
                    return;
                }
                this.lastScreenshotTime = now;
                JSONObject payload = new JSONObject();
                payload.put("source", source);
                sendSessionEvent("screenshot_attempt", "danger", payload);
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns without a dialog once the activity is finishing or destroyed, since showing a dialog
     * on a dead window fails. At most one update dialog is shown. The positive button has no click
     * handler here, so any action comes from the dismiss and show listeners.
     */
    public final void showUpdateRequired() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog current = this.updateDialog;
        if (current == null || !current.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Update aplikasi diperlukan");
            builder.setMessage("Versi aplikasi ini sudah lama. Download aplikasi terbaru untuk melanjutkan ujian.");
            builder.setCancelable(false);
            builder.setPositiveButton("Update Sekarang", null);
            AlertDialog newDialog = builder.create();
            this.updateDialog = newDialog;
            newDialog.setCanceledOnTouchOutside(false);
            AlertDialog dialog = this.updateDialog;
            if (dialog != null) {
                dialog.setOnDismissListener(new DialogDismissListener(this));
            }
            AlertDialog dialog2 = this.updateDialog;
            if (dialog2 != null) {
                dialog2.setOnShowListener(new ExitDialogShowListener(this));
            }
            AlertDialog dialog3 = this.updateDialog;
            if (dialog3 != null) {
                dialog3.show();
            }
        }
    }

    /**
     * Sends an event with an empty payload; sendSessionEvent may still add name fields to it.
     */
    public static void sendSimpleEvent(MainActivity activity, String event, String severity) {
        activity.sendSessionEvent(event, severity, new JSONObject());
    }

    /**
     * Returns true when the window is judged to be sharing the screen, and callers such as
     * requestScreenPinning stop on true. During the grace period it returns false without
     * checking. Multi-window, picture-in-picture, the reflected windowing mode and then window
     * size are checked in that order, and the first hit skips the rest.
     */
    public final boolean detectSplitScreen(String source) {
        if (isWithinGracePeriod()) {
            return false;
        }
        boolean splitScreen = isInMultiWindowMode();
        if (!splitScreen) {
            boolean pip = isInPictureInPictureMode();
            if (!pip) {
                Integer windowingMode = null;
                try {
                    // Reads the hidden windowing mode of the current configuration
                    Configuration configuration = getResources().getConfiguration();
                    Field field = configuration.getClass().getDeclaredField("windowConfiguration");
                    field.setAccessible(true);
                    Object windowConfig = field.get(configuration);
                    if (windowConfig != null) {
                        Method method = windowConfig.getClass().getDeclaredMethod("getWindowingMode", new Class[0]);
                        method.setAccessible(true);
                        Object invokeResult = method.invoke(windowConfig, new Object[0]);
                        if (invokeResult instanceof Integer) {
                            windowingMode = (Integer) invokeResult;
                        }
                    }
                } catch (Exception e) {
                }
                // Any mode other than undefined (0) or fullscreen (1) counts as split screen
                boolean splitScreen2 = windowingMode != null && windowingMode.intValue() != 0 && windowingMode.intValue() != 1;
                if (!splitScreen2) {
                    WindowSafetyMetrics metrics = null;
                    try {
                        // Metrics stay null, so the window counts as full screen, when the root
                        // view has no positive width or height yet, as happens before the first
                        // layout.
                        View decor = getWindow().getDecorView();
                        View rootView = decor.getRootView();
                        if (rootView != null) {
                            Integer windowWidth = Integer.valueOf(rootView.getWidth());
                            if (!(windowWidth.intValue() > 0)) {
                                windowWidth = null;
                            }
                            if (windowWidth != null) {
                                int width = windowWidth.intValue();
                                Integer windowHeight = Integer.valueOf(rootView.getHeight());
                                if (!(windowHeight.intValue() > 0)) {
                                    windowHeight = null;
                                }
                                if (windowHeight != null) {
                                    int height = windowHeight.intValue();
                                    DisplayMetrics metrics2 = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getRealMetrics(metrics2);
                                    Integer screenWidth = Integer.valueOf(metrics2.widthPixels);
                                    if (!(screenWidth.intValue() > 0)) {
                                        // A screen dimension of zero or less becomes 1 so that the
                                        // ratio below cannot divide by zero.
                                        screenWidth = 1;
                                    }
                                    int measuredWidth = screenWidth.intValue();
                                    Integer screenHeight = Integer.valueOf(metrics2.heightPixels);
                                    if (!(screenHeight.intValue() > 0)) {
                                        screenHeight = 1;
                                    }
                                    int measuredHeight = screenHeight.intValue();
                                    // The ratio is window size over real screen size. For example,
                                    // 1080x2000 on a 1080x2400 screen gives 1.0 and about 0.83,
                                    // which passes the thresholds. A 1080x1100 window gives a
                                    // height ratio of about 0.46 and counts as split screen.
                                    WindowSafetyMetrics metrics3 = new WindowSafetyMetrics(width, height, measuredWidth, measuredHeight, (float) width / measuredWidth, (float) height / measuredHeight);
                                    metrics = metrics3;
                                }
                            }
                        }
                    } catch (Exception e2) {
                    }
                    // A window that fills (almost) the whole screen is not treated as split screen
                    if (metrics == null || metrics.widthRatio >= 0.96f && metrics.heightRatio >= 0.82f) {
                        return false;
                    }
                }
            }
        }
        // A detection outside an exam still returns true but reports nothing.
        if (this.examActive && hasActiveSession()) {
            reportOverlay(source);
        }
        return true;
    }

    /**
     * Sends nothing without both a UUID and a token. The caller's payload object is changed in
     * place by adding the name fields. The event is wrapped once and placed in a one-element array
     * under two keys, and the reply is ignored.
     */
    public final void sendSessionEvent(String event, String severity, JSONObject payload) {
        try {
            String sessionUuid = getSessionUuid();
            if (sessionUuid != null) {
                String authToken = getAuthToken();
                if (authToken != null) {
                    String name = this.elsphName;
                    if (name != null && !StringsKt.isBlank(name)) {
                        payload.put("elsph_name", this.elsphName);
                        payload.put("nama_el_sph", this.elsphName);
                    }
                    if (!StringsKt.isBlank(this.typedName)) {
                        payload.put("typed_name", this.typedName);
                        payload.put("nama_input", this.typedName);
                    }
                    JSONObject payload2 = new JSONObject();
                    payload2.put("event_type", event);
                    payload2.put("jenis", event);
                    payload2.put("severity", severity);
                    payload2.put("tingkat", severity);
                    payload2.put("happened_at", currentIsoTimestamp());
                    payload2.put("terjadi_pada", currentIsoTimestamp());
                    WebView webView = this.webView;
                    String url = webView.getUrl();
                    String currentUrl = url;
                    if (url == null) {
                        currentUrl = "https://school.example/";
                    }
                    payload2.put("current_url", currentUrl);
                    WebView webView2 = this.webView;
                    String url2 = webView2.getUrl();
                    payload2.put("url", url2 != null ? url2 : "https://school.example/");
                    payload2.put("payload", payload);
                    // JSONObject.NULL keeps the title key present with a JSON null rather than
                    // leaving it out.
                    payload2.put("title", JSONObject.NULL);
                    JSONObject m = new JSONObject();
                    m.put("events", new JSONArray().put(payload2));
                    m.put("log_aktivitas", new JSONArray().put(payload2));
                    String path = "/api/android/sessions/" + sessionUuid + "/events";
                    postJson(path, m, authToken, (ok, json, message) -> { });
                }
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Instant.toString gives UTC ISO-8601 text ending in Z, with fractional seconds only when they
     * are non-zero.
     */
    public static String currentIsoTimestamp() {
        String isoTime = Instant.now().toString();
        return isoTime;
    }

    /**
     * Order matters: the signature check runs before any window setup, so an unsigned copy shows
     * nothing. Secure flags and overlay hiding are set before setContentView so the first frame is
     * already protected. Views are looked up before any listener or check uses them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        List<String> sigs = SupportUtils.getSigningHashes(this);

        // Refuse to run unless signed with the expected certificate
        if (sigs.isEmpty() || !sigs.contains("ACFBD92C0FF5CBFFE20DCFAE70D76FBC298C79F84B14FD9C580042AA1C402972")) {
            Toast.makeText(this, "Aplikasi tidak valid. Download ulang dari halaman resmi.", Toast.LENGTH_LONG).show();

            finishAndRemoveTask();

            return;
        }

        // FLAG_SECURE blocks screenshots and display on non-secure screens, and
        // FLAG_KEEP_SCREEN_ON stops the screen from timing out during an exam.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= 31) {
            getWindow().setHideOverlayWindows(true);
        }

        setContentView(R.layout.activity_main);

        View viewById = findViewById(R.id.loginContainer);

        this.loginContainer = viewById;

        View viewById2 = findViewById(R.id.examContainer);

        this.examContainer = viewById2;

        View viewById3 = findViewById(R.id.inputNama);

        this.nameInput = (EditText) viewById3;

        View viewById4 = findViewById(R.id.inputPin);

        this.pinInput = (EditText) viewById4;

        View viewById8 = findViewById(R.id.btnKirim);

        this.submitButton = (Button) viewById8;

        View viewById11 = findViewById(R.id.txtNamaSesi);

        this.sessionNameText = (TextView) viewById11;

        View viewById13 = findViewById(R.id.webView);

        this.webView = (WebView) viewById13;

        ContentResolver resolver = getContentResolver();
        Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        MediaStoreObserver storeObserver = new MediaStoreObserver(this, this.mainHandler);

        this.mediaObserver = storeObserver;

        // notifyForDescendants is true, so changes to any image item under the external images URI
        // reach the observer, not just the collection itself.
        resolver.registerContentObserver(externalUri, true, storeObserver);

        // Screen capture callbacks exist only from API 34, so older devices rely on the media
        // observer alone.
        if (Build.VERSION.SDK_INT >= 34) {
            this.screenCaptureCallback = new ScreenCaptureListener(this);

            Executor mainExecutor = getMainExecutor();

            ScreenCaptureListener screenCallback = this.screenCaptureCallback;

            registerScreenCaptureCallback(mainExecutor, screenCallback);
        }

        View loginContainerView = this.loginContainer;

        // Touches that arrive while another window covers these views are dropped by the views;
        // dispatchTouchEvent handles such events first anyway.
        loginContainerView.setFilterTouchesWhenObscured(true);

        View examContainerView = this.examContainer;

        examContainerView.setFilterTouchesWhenObscured(true);

        WebView webViewInstance = this.webView;

        webViewInstance.setFilterTouchesWhenObscured(true);

        // Runs before any exam can be active, so a detection here returns true but reports
        // nothing, and the result is ignored.
        detectSplitScreen("app_start");

        View topView = getWindow().getDecorView();

        topView.post(new ActivityTask(this, 8));

        this.mainHandler.postDelayed(this.startupCheckTask, 300L);

        WebView wv = this.webView;

        wv.getSettings().setJavaScriptEnabled(true);

        WebView wv2 = this.webView;

        wv2.getSettings().setDomStorageEnabled(true);

        WebView wv3 = this.webView;

        wv3.getSettings().setLoadWithOverviewMode(true);

        WebView wv4 = this.webView;

        wv4.getSettings().setUseWideViewPort(true);

        WebView wv5 = this.webView;

        wv5.setLongClickable(false);

        WebView wv6 = this.webView;

        wv6.setOnLongClickListener(new ConsumeLongClickListener());

        WebView wv7 = this.webView;

        wv7.setWebChromeClient(new ProgressWebChromeClient(this));

        WebView wv8 = this.webView;

        wv8.setWebViewClient(new NoSelectWebViewClient(this));

        // The app version is checked on every launch, and PinVerifyCallback receives the reply.
        fetchJson("/api/android/app-version", null, new PinVerifyCallback(this, null));

        resetInputFields();

        // With a stored restore UUID, the server is asked for restore-status and PinEntryCallback
        // mode 0 handles the reply. A restore flag without a UUID wipes both restore data and
        // credentials. Without a restore flag, any leftover credentials are dropped, so a fresh
        // launch never silently resumes an old session.
        if (getPrefs().getBoolean("pending_restore", false)) {
            String restoreSessionId = getPrefs().getString("previous_session_uuid", null);
            if (restoreSessionId == null || StringsKt.isBlank(restoreSessionId)) {
                clearRestorePrefs();
                clearSessionPrefs();
            } else {
                fetchJson("/api/android/sessions/" + restoreSessionId + "/restore-status", null, new PinEntryCallback(this, restoreSessionId, 0));
            }
        } else if (hasActiveSession()) {
            clearSessionPrefs();
        }

        View buttonTouchArea = this.submitButton;

        buttonTouchArea.setOnTouchListener(new TouchPositionListener(this));

        Button buttonKirim = this.submitButton;

        buttonKirim.setOnClickListener(new MainClickListener(this, 0));

        View buttonTutupView = findViewById(R.id.btnTutup);
        ((Button) buttonTutupView).setOnClickListener(new MainClickListener(this, 1));

        // Back presses go to BackPressCallback, bound to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));
    }

    /**
     * Every scheduled task, observer, callback and dialog is released before super.onDestroy, so
     * nothing fires against a destroyed activity. The WebView null check covers an onCreate that
     * returned early after the signature check.
     */
    @Override
    public final void onDestroy() {
        cancelHeartbeat();
        this.mainHandler.removeCallbacks(this.pinCheckTask);
        MediaStoreObserver observer = this.mediaObserver;
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        this.mediaObserver = null;
        if (Build.VERSION.SDK_INT >= 34) {
            ScreenCaptureListener screenCallback = this.screenCaptureCallback;
            if (screenCallback != null) {
                unregisterScreenCaptureCallback(screenCallback);
            }
            this.screenCaptureCallback = null;
        }
        this.mainHandler.removeCallbacks(this.startupCheckTask);
        this.mainHandler.removeCallbacks(this.focusLossTask);
        AlertDialog pinning = this.pinningDialog;
        if (pinning != null) {
            pinning.dismiss();
        }
        AlertDialog update = this.updateDialog;
        if (update != null) {
            update.dismiss();
        }
        WebView webView = this.webView;
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Order matters: the background timeout is cancelled before it is checked, and background_at
     * is always removed at the end so one pause is judged only once. A grace period takes
     * priority, so a resume within 60 s of the last interaction keeps the session even after a
     * long absence. Otherwise an absence over 5000 ms with a session ends it. For example, a pause
     * at t and a resume at t+7000 resets, while a resume at t+4000 during an exam just restarts
     * the heartbeat.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.appState = "active";
        detectSplitScreen("resume");
        View topView = getWindow().getDecorView();
        topView.post(new ActivityTask(this, 0));
        fetchJson("/api/android/app-version", null, new PinVerifyCallback(this, null));
        if (this.examActive && !isLockTaskActive()) {
            WebView webView = this.webView;
            // Lock task mode was lost while away, so ActivityTask 1 is posted after 300 ms to give
            // the window time to regain focus.
            webView.postDelayed(new ActivityTask(this, 1), 300L);
        }
        this.mainHandler.removeCallbacks(this.backgroundTimeoutTask);
        long backgroundAt = getPrefs().getLong("background_at", 0L);
        ActivityWatchdogTask activityWatchdogTask = this.heartbeatTask;
        if (isPinningActive() || isWithinGracePeriod()) {
            cancelHeartbeat();
            this.mainHandler.post(activityWatchdogTask);
        } else if (backgroundAt > 0 && System.currentTimeMillis() - backgroundAt > 5000 && hasActiveSession()) {
            // The event is sent before endSession, because sendSessionEvent needs the token that
            // endSession clears.
            sendSimpleEvent(this, "session_reset", "warning");
            endSession(this, getSessionUuid());
        } else if (this.examActive && hasActiveSession()) {
            cancelHeartbeat();
            this.mainHandler.post(activityWatchdogTask);
        }
        getPrefs().edit().remove("background_at").apply();
    }

    /**
     * Brief focus losses, such as a system dialog that closes quickly, are ignored: focusLossTask
     * runs only if focus stays lost for 250 ms, and any focus change first cancels the pending
     * one.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mainHandler.removeCallbacks(this.focusLossTask);
        if (hasFocus) {
            detectSplitScreen("window_focus");
        } else {
            this.mainHandler.postDelayed(this.focusLossTask, 250L);
        }
    }

    /**
     * Any touch flagged as fully obscured, or partially obscured on API 29 and above, closes the
     * whole task, whether or not an exam is running. The event is reported only during an exam, at
     * most every 3000 ms, and returning true keeps the touch away from the views.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            boolean obscuredMotion = false;
            if ((ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
                obscuredMotion = true;
            }
            boolean obscuredOverlay = Build.VERSION.SDK_INT >= 29 && (ev.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0;
            if (!obscuredMotion && !obscuredOverlay) {
                return super.dispatchTouchEvent(ev);
            }
            if (this.examActive && hasActiveSession()) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - this.lastOverlayTime >= 3000) {
                    this.lastOverlayTime = currentTimeMillis;
                    JSONObject payload = new JSONObject();
                    payload.put("source", "obscured_touch");
                    sendSessionEvent("overlay_detected", "danger", payload);
                }
            }
            finishAndRemoveTask();
            return true;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * A back release during an exam is reported as a home press with its own source. The event is
     * still passed to super, so the registered back callback also runs.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (this.examActive && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            reportHomePressed("key_event_back");
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Outside an exam, a pause changes nothing. Excused pauses, such as pinning dialogs or the
     * grace window, clear any pending timeout. Otherwise the pause time is saved in background_at
     * so onResume can measure the absence, backgroundTimeoutTask is scheduled after 5000 ms, and
     * the heartbeat stops.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (!this.examActive) {
            return;
        }
        ActivityTask activityTask = this.backgroundTimeoutTask;
        if (isPinningActive() || isWithinGracePeriod()) {
            this.mainHandler.removeCallbacks(activityTask);
            getPrefs().edit().remove("background_at").apply();
            return;
        }
        this.appState = "backgrounded";
        getPrefs().edit().putLong("background_at", System.currentTimeMillis()).apply();
        this.mainHandler.removeCallbacks(activityTask);
        this.mainHandler.postDelayed(activityTask, 5000L);
        cancelHeartbeat();
    }

    /**
     * Entering or leaving multi-window mode triggers a recheck through detectSplitScreen.
     */
    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        detectSplitScreen("multi_window_mode");
    }

    /**
     * Picture-in-picture changes are checked the same way as multi-window changes.
     */
    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        detectSplitScreen("picture_in_picture_mode");
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged.
        // The RuntimeException return type lets callers write throw rethrow(e), which ends their
        // catch block without a return.
        throw (T) thrown;
    }
}
