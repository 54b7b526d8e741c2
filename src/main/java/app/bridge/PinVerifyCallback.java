/*
 * Turns two kinds of server reply into activity actions. One is the app-version reply, which may
 * require an update before the PIN step continues. The other is the exit PIN reply, which closes
 * the exam app on success.
 */
package app.bridge;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.SELSADEX.elearning.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * The constructor decides the role: onReply handles the app-version reply with a Function0 in
 * callback, onResponse the exit PIN reply with a dialog; the other method would fail its cast.
 */
public final class PinVerifyCallback implements ReplyCallback, ResponseCallback {
    public final MainActivity activity;
    public final Object callback;

    public PinVerifyCallback(MainActivity mainActivity, Function0 nextAction) {
        this.activity = mainActivity;
        this.callback = nextAction;
    }

    @Override // ResponseCallback
    public void onResponse(Boolean success, Integer num, Object stringObj, Object objJson, Object stringObj2) {
        AlertDialog dialog = (AlertDialog) this.callback;
        MainActivity mainActivity = this.activity;
        // Any failure, including a request error reported with code 0, shows the "PIN salah"
        // toast.
        if (success) {
            dialog.dismiss();
            mainActivity.cancelHeartbeat();
            mainActivity.clearRestorePrefs();
            mainActivity.clearSessionPrefs();
            // The heartbeat and stored session data are cleared and the lock task is released
            // before finishAffinity closes the task's activities.
            mainActivity.releaseLockTask();
            mainActivity.finishAffinity();
        } else {
            Toast.makeText(mainActivity, "PIN salah", Toast.LENGTH_LONG).show();
        }
    }

    @Override // ReplyCallback
    public void onReply(Boolean success, Object objJson, Object stringObj) {
        String str;
        JSONObject jSONObject = (JSONObject) objJson;
        Function0 nextAction = (Function0) callback;
        // A failed or non-JSON version reply leaves downloadUrl and dialogSuppressed unchanged and
        // still runs nextAction.
        if (success && jSONObject != null) {
            // Missing fields mean no update, because a minimum of 4 is not above the installed 4.
            // Example: a minimum of 5 with force_update true requires an update; with force_update
            // false no update is ever required.
            int minSupportedVersionCode = jSONObject.optInt("min_supported_version_code", 4);
            boolean forceUpdate = jSONObject.optBoolean("force_update", true);
            String downloadUrl = jSONObject.optString("download_url", "https://backend.example/download");
            if (StringsKt.isBlank(downloadUrl)) {
                str = "https://backend.example/download";
            } else {
                str = downloadUrl;
            }
            MainActivity mainActivity = this.activity;
            mainActivity.downloadUrl = str;
            // The installed version code is 4
            boolean updateRequired = forceUpdate && 4 < minSupportedVersionCode;
            // This is also reset to false when no update is needed, which lets MainClickListener
            // send the version request again.
            mainActivity.dialogSuppressed = updateRequired;
            if (updateRequired) {
                mainActivity.showUpdateRequired();
                return;
            }
        }
        if (nextAction != null) {
            nextAction.invoke();
        }
    }

    public PinVerifyCallback(AlertDialog dialog, MainActivity mainActivity) {
        this.callback = dialog;
        this.activity = mainActivity;
    }
}
