/*
 * Acts on a session state reply, ending, resetting or continuing the exam depending on the
 * reported status.
 */
package app.bridge;

import com.SELSADEX.elearning.MainActivity;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class SessionCheckCallback implements ReplyCallback {
    public final MainActivity activity;
    /**
     * The session passed to endSession when the check fails.
     */
    public final String sessionId;
    public final Function0 next;

    public SessionCheckCallback(MainActivity mainActivity, String str, Function0 nextAction) {
        this.activity = mainActivity;
        this.sessionId = str;
        this.next = nextAction;
    }

    @Override // ReplyCallback
    public final void onReply(Boolean success, Object obj, Object obj2) {
        String status;
        JSONObject jSONObject = (JSONObject) obj;
        MainActivity mainActivity = this.activity;
        if (!success || jSONObject == null) {
            // overlayReported makes a failed check end the session only once.
            if (mainActivity.examActive && mainActivity.hasActiveSession() && !mainActivity.overlayReported) {
                mainActivity.overlayReported = true;
                MainActivity.endSession(mainActivity, this.sessionId);
                return;
            }
            return;
        }
        status = MainActivity.firstNonEmptyString(jSONObject, "current_session_status", "status_sesi");
        // Example: "invalidated" resets with no message and true; "ended" or "unexpected_exit"
        // reset with the inactive-session message; any other status, even an empty one, runs next.
        if (status.equals("backgrounded")) {
            mainActivity.resetExam("Koneksi hilang. Silakan login lagi.", false);
        } else if (status.equals("invalidated")) {
            mainActivity.resetExam("", true);
        } else if (!status.equals("ended") && !status.equals("unexpected_exit")) {
            // next may be null, in which case an unlisted status does nothing.
            Function0 nextAction = this.next;
            if (nextAction != null) {
                nextAction.invoke();
                return;
            }
            return;
        } else {
            mainActivity.resetExam("Sesi tidak aktif. Silakan login lagi.", false);
        }
    }

}
