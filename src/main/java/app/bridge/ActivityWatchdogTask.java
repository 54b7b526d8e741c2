/*
 * Runs one of three loops on the activity's mainHandler, chosen by mode: a heartbeat sender, a
 * displayed-name reader, and a screen-pinning and split-screen guard. Each pass reads and writes
 * exam and pinning state held on MainActivity, then posts this same instance again, so one object
 * carries its loop for as long as it keeps rescheduling. The heartbeat and name loops stop once
 * their condition fails, while the guard loop reposts on every pass.
 */
package app.bridge;

import android.content.SharedPreferences;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.SELSADEX.elearning.MainActivity;

public final class ActivityWatchdogTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public ActivityWatchdogTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Mode 0 ticks every 5000 ms and mode 1 every 3000 ms. When their check fails the method
        // returns without posting, so the loop ends and needs a new post to start again. Any mode
        // other than 0 or 1 runs the pinning guard.
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                if (mainActivity.examActive && mainActivity.hasActiveSession()) {
                    mainActivity.sendHeartbeat(mainActivity.appState, new ActivityProvider(mainActivity, 3));
                    mainActivity.mainHandler.postDelayed(this, 5000L);
                    return;
                }
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                if (mainActivity2.examActive) {
                    mainActivity2.readDisplayedName();
                    mainActivity2.mainHandler.postDelayed(this, 3000L);
                    return;
                }
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                Handler handler = mainActivity3.mainHandler;
                if (mainActivity3.examActive && mainActivity3.hasActiveSession()) {
                    // When pinned, the pending flag and the pinning dialog are cleared and
                    // backgroundHandled is set. That flag is what lets a later loss of pinning be
                    // told apart from pinning that never started.
                    if (mainActivity3.isLockTaskActive()) {
                        mainActivity3.pinningPending = false;
                        mainActivity3.backgroundHandled = true;
                        AlertDialog dialog = mainActivity3.pinningDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        mainActivity3.pinningDialog = null;
                    } else if (mainActivity3.backgroundHandled) {
                        mainActivity3.reportOverlay("screen_pinning_removed");
                    } else {
                        // While pinning is still pending, each tick drops any scheduled
                        // backgroundTimeoutTask and the stored background_at time, and refreshes
                        // lastInteractionTime.
                        mainActivity3.pinningPending = true;
                        mainActivity3.lastInteractionTime = System.currentTimeMillis();
                        handler.removeCallbacks(mainActivity3.backgroundTimeoutTask);
                        SharedPreferences.Editor editor = mainActivity3.getPrefs().edit().remove("background_at");
                        editor.apply();
                        long currentTimeMillis = System.currentTimeMillis();
                        // Ask for pinning again at most every 3 seconds
                        if (currentTimeMillis - mainActivity3.lastPinRequestTime >= 3000) {
                            mainActivity3.lastPinRequestTime = currentTimeMillis;
                            mainActivity3.startPinning();
                        }
                        // The pinning-required prompt is shown on every tick, whether or not the
                        // request was throttled.
                        mainActivity3.showPinningRequired();
                    }
                }
                // Split-screen detection and the 300 ms repost run even when no exam is active.
                mainActivity3.detectSplitScreen("window_guard");
                handler.postDelayed(this, 300L);
                return;
        }
    }
}
