/*
 * Exercises the app's lock-down guards end to end: each test launches MainActivity through
 * AppTestBase, logs in against ExamBackend, sets off one breach (lost pinning, split screen, an
 * obscured touch, a screenshot, a pause, the back key), then checks which events and session
 * status the server recorded and which screen the app shows. Several tests first run
 * unpinAfterGracePeriod, which waits out the 60 s grace window so that the breach is acted on
 * rather than tolerated. Time moves only through advance, settle or ShadowSystemClock, so every
 * timer in the app fires exactly when a test lets it.
 */
package com.SELSADEX.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs 6 to 9 and 12: pinning, split screen and overlays, screenshots, leaving the app, back. */
public class GuardTest extends AppTestBase {
    @Test
    public void removingPinningEndsSessionAsRestoreCandidate() {
        launch();
        login();
        pinned();
        assertTrue(activity.isLockTaskActive());
        assertEquals("Screen pinning aktif", toast());
        // The uuid is taken before unpinning because the ended session's id is expected to survive
        // in prefs as previous_session_uuid, the key a later restore with the backup PIN looks up.
        String uuid = activity.getSessionUuid();

        unpin();
        // 300 ms is enough for the window guard's next round to notice that pinning is gone.
        advance(300);
        assertTrue(events().contains("overlay_detected"));
        assertEquals("unexpected_exit", backend.latest().status);
        assertTrue(shown(R.id.loginContainer));
        assertFalse(activity.hasActiveSession());
        // pending_restore marks this session as restorable, so the next launch offers the
        // backup-PIN restore instead of a fresh join.
        assertTrue(activity.getPrefs().getBoolean("pending_restore", false));
        assertEquals(uuid, activity.getPrefs().getString("previous_session_uuid", null));
    }

    @Test
    public void pinningRequiredDialogAsksAgain() {
        // The system's pinning prompt holds the focus, so the first request is not granted.
        launchWithoutFocus();
        login();
        advance(300);
        assertFalse(activity.isLockTaskActive());
        AlertDialog dialog = dialog();
        assertEquals("Screen pinning wajib", title(dialog));

        // Focus is given first so that the repeated pinning request is granted; the positive
        // button is the path that asks again.
        controller.windowFocusChanged(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(600);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isLockTaskActive());
    }

    @Test
    public void splitScreenEndsSession() {
        // After 61 s with no interaction the session is past the 60 s grace window, so the split
        // screen ends it instead of being ignored.
        unpinAfterGracePeriod();
        shadowOf(activity).setInMultiWindowMode(true);
        // The shadow only changes what isInMultiWindowMode returns, so the test calls the
        // activity's callback itself.
        activity.onMultiWindowModeChanged(true, activity.getResources().getConfiguration());
        settle();
        assertTrue(events().contains("overlay_detected"));
        assertEquals("unexpected_exit", backend.latest().status);
        assertTrue(shown(R.id.loginContainer));
    }

    @Test
    public void obscuredTouchClosesApp() {
        launch();
        login();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        long now = SystemClock.uptimeMillis();
        // A single-pointer ACTION_DOWN carrying FLAG_WINDOW_IS_OBSCURED, the flag Android sets
        // when another window covers the touched point; the app must report an overlay and finish.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1f, 1f, 0, 0, 0,
                MotionEvent.FLAG_WINDOW_IS_OBSCURED));
        settle();
        assertTrue(events().contains("overlay_detected"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondScreenshotWithinThreeSecondsIsDropped() {
        launch();
        login();
        // Two signals of the same screenshot arrive back to back, a MediaStore image change and
        // then the screen-capture callback; only one screenshot_attempt is expected because the
        // second falls inside the 3 s window.
        activity.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), null);
        settle();
        activity.screenCaptureCallback.onScreenCaptured();
        settle();
        assertEquals(1, Collections.frequency(events(), "screenshot_attempt"));

        // Exactly 3000 ms later a new attempt is counted again, so the window ends at 3 s
        // inclusive.
        advance(3000);
        activity.screenCaptureCallback.onScreenCaptured();
        settle();
        assertEquals(2, Collections.frequency(events(), "screenshot_attempt"));
    }

    @Test
    public void pausedFiveSecondsReportsBackgrounded() {
        unpinAfterGracePeriod();
        // pause posts the 5 s background timer; running that task directly avoids advancing the
        // looper, which would let the window guard report the lost pinning first.
        controller.pause();
        // The 5 s background timer that onPause posted, run on its own: in a process that keeps
        // running, the window guard reports the removed pinning first.
        activity.backgroundTimeoutTask.run();
        settle();
        assertTrue(events().contains("app_backgrounded"));
        assertEquals("backgrounded", backend.latest().status);
        assertTrue(shown(R.id.loginContainer));
    }

    @Test
    public void resumedAfterFiveSecondsResetsSession() {
        unpinAfterGracePeriod();
        controller.pause();
        // The process did not run while away.
        ShadowSystemClock.advanceBy(Duration.ofMillis(6000));
        controller.resume();
        settle();
        assertTrue(events().contains("session_reset"));
        assertTrue(shown(R.id.loginContainer));
        assertFalse(activity.hasActiveSession());
    }

    private void unpinAfterGracePeriod() {
        launch();
        login();
        pinned();
        advance(61000);
        unpin();
    }

    @Test
    public void backReportsAndGoesBackInPage() {
        launch();
        login();
        // The first press has no page history, so it is only reported as home_pressed and the
        // activity stays open.
        pressBack();
        assertTrue(events().contains("home_pressed"));
        assertFalse(activity.isFinishing());

        // With history available, back steps one page back in the WebView through
        // BackPressCallback.
        shadowOf(activity.webView).setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertEquals(1, Collections.frequency(events(), "home_pressed"));
        assertFalse(activity.isFinishing());
    }

    private void pressBack() {
        // Both key down and key up are sent because the activity runs its back handling when the
        // key is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
