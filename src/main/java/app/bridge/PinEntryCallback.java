/*
 * Handles server replies around joining an exam. Mode 1 processes the entry-PIN result, any other
 * mode processes an identity-sync result, and onReply decides whether a restorable session is
 * offered. A successful entry stores the session id and token, restarts the heartbeat and opens
 * the exam. A rejection with one of two known codes is resent as a backup-PIN restore request,
 * whose reply goes to SessionRestoreCallback. The activity's pinSubmitted flag is cleared when an
 * entry reply arrives and set again only while a restore request is outstanding.
 */
package app.bridge;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.SELSADEX.elearning.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class PinEntryCallback implements ReplyCallback, ResponseCallback {
    /**
     * Mode 1 means the entry-PIN reply; any other value means an identity-sync reply.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * The name this reply belongs to. It is sent as both name fields of a restore request,
     * compared with elsphName before an identity retry, and cached as cachedSessionName on
     * success.
     */
    public final String displayName;

    public PinEntryCallback(MainActivity mainActivity, String str, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.displayName = str;
    }

    @Override
    public void onResponse(Boolean bool, Integer num, Object obj, Object obj2, Object obj3) {
        try {
            switch (this.mode) {
                case 1: {
                    boolean success = bool;

                    final JSONObject body = (JSONObject) obj2;

                    // Cleared before any branch, so it is false even after the early return for a
                    // blank id or token.
                    activity.pinSubmitted = false;
                    if (success && body != null) {
                        // Both values are looked up under two alternative keys. If either comes
                        // back blank, the reply is ignored with no message and the activity stays
                        // on its current screen.
                        String sessionUuid = MainActivity.firstNonEmptyString(body, "student_app_session_uuid", "uuid_sesi");
                        String authToken = MainActivity.firstNonEmptyString(body, "auth_token", "token_auth");
                        if (StringsKt.isBlank(sessionUuid) || StringsKt.isBlank(authToken)) {
                            return;
                        }

                        activity.getPrefs().edit().putString("session_uuid", sessionUuid).putString("auth_token", authToken).apply();

                        activity.clearRestorePrefs();
                        activity.resetInputFields();
                        // Cancelling before posting heartbeatTask restarts the heartbeat loop with
                        // an immediate first beat.
                        activity.cancelHeartbeat();
                        Handler h = activity.mainHandler;
                        h.post(activity.heartbeatTask);

                        // Four info events go out, in this order, for one successful entry.
                        MainActivity.sendSimpleEvent(activity, "app_opened", "info");
                        MainActivity.sendSimpleEvent(activity, "entry_pin_attempt", "info");
                        MainActivity.sendSimpleEvent(activity, "entry_pin_success", "info");
                        MainActivity.sendSimpleEvent(activity, "typed_name_entered", "info");
                        activity.startExam();
                        activity.requestScreenPinning();

                        // The portal is loaded only when the WebView has no URL, a blank one, or
                        // about:blank; any other page already open is kept. An uninitialized
                        // webView throws instead.
                        WebView webView = activity.webView;
                        if (webView != null) {
                            String url = webView.getUrl();
                            if (url != null && !StringsKt.isBlank(url)) {
                                WebView webView2 = activity.webView;
                                if (webView2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                                    throw null;
                                }
                                if (!Intrinsics.areEqual(webView2.getUrl(), "about:blank")) {
                                    return;
                                }
                            }
                            WebView webView3 = activity.webView;
                            if (webView3 != null) {
                                webView3.loadUrl("https://portal.school.example/");
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("webView");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                    } else {
                        // Without a body or a code, the code stays empty and falls through to the
                        // plain wrong-PIN path below.
                        String code = "";
                        if (body != null) {
                            String optString = body.optString("code");
                            if (optString != null) {
                                code = optString;
                            }
                        }
                        // These two codes turn the same typed PIN into a backup-PIN restore
                        // attempt instead of a rejection.
                        if (code.equals("INVALID_ENTRY_PIN") || code.equals("BACKUP_REQUIRED")) {
                            EditText inputPin = activity.pinInput;
                            if (inputPin != null) {
                                Editable text = inputPin.getText();
                                String trimmed = null;
                                if (text != null) {
                                    String trim = text.toString();

                                    trimmed = StringsKt.trim(trim).toString();
                                }
                                String pinInputString = trimmed != null ? trimmed : "";
                                // A blank PIN ends here, with no message and no request.
                                if (!StringsKt.isBlank(pinInputString)) {

                                    SharedPreferences prefs = activity.getPrefs();
                                    String previousUuid = prefs.getString("previous_session_uuid", null);
                                    // Set before the request starts;
                                    // SessionRestoreCallback.onResponse clears it when the restore
                                    // reply arrives.
                                    activity.pinSubmitted = true;

                                    JSONObject json = new JSONObject();
                                    // Each value is sent under two keys, for example backup_pin
                                    // and pin_cadangan both hold the same PIN.
                                    json.put("backup_pin", pinInputString);
                                    json.put("pin_cadangan", pinInputString);
                                    // JSONObject.NULL keeps the key in the body as an explicit
                                    // null when no previous session id is stored; putting a plain
                                    // null would remove the key instead.
                                    json.put("previous_session_uuid", previousUuid != null ? previousUuid : JSONObject.NULL);
                                    json.put("uuid_sesi_sebelumnya", previousUuid != null ? previousUuid : JSONObject.NULL);
                                    String name = displayName;
                                    json.put("elsph_name", name);
                                    json.put("nama_el_sph", name);
                                    String elsphUsername = activity.elsphUsername;
                                    // Falls back to the display name when no username is known.
                                    json.put("elsph_username", elsphUsername != null ? elsphUsername : name);
                                    json.put("device_token", activity.getDeviceToken());

                                    ContentResolver contentResolver = activity.getContentResolver();

                                    // The value stored as android_id_hash is the string read from
                                    // Settings.Secure, or empty when that read gives null.
                                    String androidId = Settings.Secure.getString(contentResolver, "android_id");
                                    if (androidId == null) {
                                        androidId = "";
                                    }
                                    json.put("android_id_hash", androidId);
                                    json.put("manufacturer", Build.MANUFACTURER);
                                    json.put("model", Build.MODEL);
                                    json.put("brand", Build.BRAND);
                                    String androidVersion = Build.VERSION.RELEASE;
                                    json.put("android_version", androidVersion != null ? androidVersion : "unknown");
                                    String appVersion;
                                    // A null versionName and any lookup failure both produce
                                    // 1.0.0.
                                    try {
                                        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                                        appVersion = versionName != null ? versionName : "1.0.0";
                                    } catch (Exception e) {

                                        appVersion = "1.0.0";
                                    }
                                    json.put("app_version", appVersion);

                                    // The version code is sent as the fixed value 4.
                                    json.put("app_version_code", 4);

                                    List signingHashes = SupportUtils.getSigningHashes(activity);
                                    // Only the first signing hash is sent, and the key is left out
                                    // entirely when the list is empty.
                                    String firstHash = signingHashes.isEmpty() ? null : (String) signingHashes.get(0);

                                    if (firstHash != null) {
                                        json.put("app_signature_sha256", firstHash);
                                    }

                                    WebView webView2 = activity.webView;
                                    if (webView2 != null) {
                                        // current_url and url_terakhir each read the WebView URL
                                        // and fall back to the portal address when it is null.
                                        String now = webView2.getUrl();
                                        if (now == null) {
                                            now = "https://portal.school.example/";
                                        }
                                        json.put("current_url", now);
                                        WebView webView3 = activity.webView;
                                        if (webView3 != null) {
                                            String latest = webView3.getUrl();
                                            if (latest == null) {
                                                latest = "https://portal.school.example/";
                                            }
                                            json.put("url_terakhir", latest);
                                            SessionRestoreCallback restoreCb = new SessionRestoreCallback(activity);
                                            ApiClient apiClient = (ApiClient) activity.apiClientHolder.getValue();
                                            String endpoint = "/api/android/sessions/restore";

                                            // Fire request without an auth token
                                            HttpPostTask uploadTask = new HttpPostTask(apiClient, endpoint, null, json, restoreCb);
                                            // The POST is started on a new thread and this method
                                            // returns at once; the outcome arrives later in the
                                            // SessionRestoreCallback built above.
                                            new Thread(uploadTask).start();
                                            return;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                                        throw null;
                                    }
                                }
                                return;
                            }
                            // Reached only when pinInput is uninitialized.
                            Intrinsics.throwUninitializedPropertyAccessException("inputPin");
                            throw null;
                        }

                        // Any other failure code, or none, shows the wrong-PIN toast, stops the
                        // heartbeat, returns to login and forgets the pending name.
                        Toast.makeText(activity, "PIN salah", Toast.LENGTH_LONG).show();
                        activity.cancelHeartbeat();
                        activity.showLoginScreen();
                        activity.pendingName = null;
                    }
                    return;
                }
                default: {
                    boolean success = bool;
                    int status = num;
                    String responseText = (String) obj;
                    JSONObject body = (JSONObject) obj2;
                    String err = (String) obj3;
                    // identitySynced is cleared on every sync reply, whether it succeeded or not.
                    activity.identitySynced = false;
                    Log.d("IdentitySync", "status=" + status);
                    Log.d("IdentitySync", "response=".concat(responseText));
                    // A success resets the retry counter. An invalidated session status then
                    // resets the exam; any other status caches this name as cachedSessionName.
                    if (success) {
                        activity.attemptCount = 0;
                        String sessionStatus = body != null ? MainActivity.firstNonEmptyString(body, "session_status", "status_sesi") : null;
                        if (Intrinsics.areEqual(sessionStatus, "invalidated")) {
                            activity.resetExam("", true);
                        } else {
                            activity.cachedSessionName = displayName;
                        }
                    } else {
                        Log.e("IdentitySync", "failed=" + err);
                        // Retry the sync a few times while the same name is still shown
                        if (activity.attemptCount < 5 && activity.hasActiveSession() && Intrinsics.areEqual(activity.elsphName, displayName)) {
                            activity.attemptCount++;
                            activity.mainHandler.postDelayed(() -> activity.syncIdentity(displayName), 2000L);
                        }
                    }
                    return;
                }
            }
        } catch (JSONException ex) {
            // JSONObject.put declares JSONException; the helper below passes it on as is, without
            // wrapping it.
            throw rethrow(ex);
        }
    }

    @Override
    public void onReply(Boolean bool, Object obj, Object obj2) {
        boolean success = bool;
        JSONObject body = (JSONObject) obj;
        MainActivity mainActivity = this.activity;
        // Only an explicit restorable true in a successful reply offers the backup-PIN prompt for
        // this name. A failure, a missing body, or a false or absent flag instead clears restore
        // and session prefs and returns to login.
        if (success && body != null && body.optBoolean("restorable", false)) {
            MainActivity.promptBackupPin(mainActivity, displayName);
            return;
        }
        mainActivity.clearRestorePrefs();
        mainActivity.clearSessionPrefs();
        mainActivity.resetInputFields();
        mainActivity.showLoginScreen();
    }

    // Rethrows the checked exception unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
