/*
 * Runs one of several MainActivity checks as a Runnable chosen by the kind number, so each can be
 * posted to a handler, as JsValueCallback does with kind 5. Kind 0 and the default run the
 * split-screen check with different tags. Kinds 1, 4 and 6 deal with screen pinning, kinds 2 and 3
 * report backgrounding and lost focus, and kind 7 shows the update screen. Every condition is read
 * from the activity when the task runs, not when it is created.
 */
package app.bridge;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.SELSADEX.elearning.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityTask(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                mainActivity.detectSplitScreen("resume_after_layout");
                return;
            case 1:
                if (mainActivity.examActive && !mainActivity.isLockTaskActive()) {
                    mainActivity.startPinning();
                    return;
                }
                return;
            case 2:
                // Sends the warning and a backgrounded heartbeat only if appState is still
                // "backgrounded" and neither pinning, the grace period nor an inactive exam or
                // session rules it out.
                if (!mainActivity.isPinningActive() && !mainActivity.isWithinGracePeriod() && mainActivity.examActive && mainActivity.hasActiveSession() && Intrinsics.areEqual(mainActivity.appState, "backgrounded")) {
                    MainActivity.sendSimpleEvent(mainActivity, "app_backgrounded", "warning");
                    mainActivity.sendHeartbeat("backgrounded", null);
                    return;
                }
                return;
            case 3:
                if (!mainActivity.hasWindowFocus() && !mainActivity.dialogSuppressed && !mainActivity.isWithinGracePeriod() && mainActivity.examActive && mainActivity.hasActiveSession()) {
                    mainActivity.reportOverlay("app_focus_lost");
                    return;
                }
                return;
            case 4:
                // Unlike kind 1, this retries pinning only while the window has focus, whatever
                // the lock task state.
                if (mainActivity.examActive && mainActivity.hasWindowFocus()) {
                    mainActivity.startPinning();
                    return;
                }
                return;
            case 5:
                mainActivity.readDisplayedName();
                return;
            case 6:
                // A detected split screen stops all pinning follow-up here.
                if (!mainActivity.detectSplitScreen("after_screen_pinning")) {
                    if (mainActivity.examActive && !mainActivity.isLockTaskActive()) {
                        // Clearing lockTaskPending lets the toast below show again once pinning
                        // later succeeds.
                        mainActivity.lockTaskPending = false;
                        mainActivity.startPinning();
                        return;
                    } else if (mainActivity.isLockTaskActive()) {
                        mainActivity.pinningPending = false;
                        mainActivity.backgroundHandled = true;
                        AlertDialog dialog = mainActivity.pinningDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        mainActivity.pinningDialog = null;
                        // lockTaskPending makes the toast show once per successful pinning rather
                        // than on every run.
                        if (!mainActivity.lockTaskPending) {
                            mainActivity.lockTaskPending = true;
                            Toast.makeText(mainActivity, "Screen pinning aktif", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 7:
                mainActivity.showUpdateRequired();
                return;
            default:
                mainActivity.detectSplitScreen("app_start_after_layout");
                return;
        }
    }
}
