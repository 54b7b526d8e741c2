/*
 * Receives the Activity screen-capture callback, which Android calls when a screenshot is taken
 * while the activity is visible, and reports each capture as a screenshot attempt tagged
 * android_screen_capture_callback.
 */
package app.bridge;

import android.app.Activity;

import com.SELSADEX.elearning.MainActivity;

public final class ScreenCaptureListener implements Activity.ScreenCaptureCallback {
    public final MainActivity activity;

    public ScreenCaptureListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.app.Activity.ScreenCaptureCallback
    public final void onScreenCaptured() {
        MainActivity mainActivity = this.activity;
        mainActivity.reportScreenshotAttempt("android_screen_capture_callback");
    }
}
