package com.SELSADEX.elearning;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.bridge.ApiClient;

import backend.ExamBackend;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Launches MainActivity as Android does, behind the signing check, against the exam server's
 * stand-in, and waits for the app's requests to come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSupportUtils.class, instrumentedPackages = {"app.bridge", "com.SELSADEX.elearning"})
public abstract class AppTestBase {
    protected ExamBackend backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startBackend() throws IOException {
        backend = new ExamBackend().start(0);
        ApiClient.baseUrl = backend.baseUrl();
        // Android grants this normal permission at install time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.HIDE_OVERLAY_WINDOWS);
        // A device's wall clock is far past zero, where Robolectric's starts; the app's throttles
        // compare against timestamps that start at zero.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected MainActivity launch() {
        launchWithoutFocus();
        // A resumed activity gets window focus from Android.
        controller.windowFocusChanged(true);
        settle();
        return activity;
    }

    protected void launchWithoutFocus() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Runs what is due on the main looper until no request of the app is in flight. */
    protected void settle() {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!requestInFlight() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("requests still in flight");
    }

    /** The app sends each request on a plain new Thread, the only threads named Thread-N. */
    private static boolean requestInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected void submit(String name, String pin) {
        ((EditText) activity.findViewById(R.id.inputNama)).setText(name);
        ((EditText) activity.findViewById(R.id.inputPin)).setText(pin);
        activity.findViewById(R.id.btnKirim).performClick();
        settle();
    }

    protected void login() {
        submit("Budi", backend.entryPin);
    }

    /** Waits for the follow-up that confirms the pinning, which Robolectric grants at once. */
    protected void pinned() {
        advance(600);
    }

    protected void unpin() {
        shadowOf(activity.getSystemService(ActivityManager.class)).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_NONE);
    }

    protected boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected List<String> events() {
        return backend.eventTypes(backend.latest().uuid);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
