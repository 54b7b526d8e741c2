/*
 * Follows whole sessions through the server: restoring an interrupted session with the backup PIN,
 * heartbeats, the supervisor actions end, invalidate and lock, and leaving through the quit-PIN
 * dialog. Supervisor actions are set directly on ExamBackend, and the test then advances the clock
 * by 5 s so that the app's periodic heartbeat and state calls pick them up. The session is
 * captured from latest before the restore because a restore adds a new session to the server.
 */
package com.SELSADEX.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import backend.ExamBackend;

import org.junit.Test;

/** Jobs 4, 5 and 11: restore with the backup PIN, heartbeat and supervisor, leaving with the quit PIN. */
public class SessionTest extends AppTestBase {
    @Test
    public void interruptedSessionIsRestoredWithBackupPin() {
        launch();
        login();
        pinned();
        ExamBackend.Session first = backend.latest();
        unpin();
        advance(300);
        assertEquals("unexpected_exit", first.status);

        // Destroying and launching again works like reopening the app; the server still holds the
        // first session as unexpected_exit, so the login screen switches to backup-PIN mode.
        controller.pause().stop().destroy();
        launch();
        EditText pin = activity.findViewById(R.id.inputPin);
        assertEquals("PIN cadangan", pin.getHint().toString());
        assertEquals("Pulihkan", ((Button) activity.findViewById(R.id.btnKirim)).getText().toString());

        // A wrong backup PIN leaves the interrupted session untouched, so a later attempt can
        // still restore it.
        submit("Budi", "0000");
        assertEquals("PIN salah", toast());
        assertEquals("unexpected_exit", first.status);

        // The correct PIN marks the old session restored and opens a new one, whose uuid the app
        // now holds.
        submit("Budi", backend.backupPin);
        assertEquals("restored", first.status);
        assertTrue(shown(R.id.examContainer));
        assertEquals(backend.latest().uuid, activity.getSessionUuid());
        assertTrue(events().contains("session_restored"));
        assertEquals("PIN", pin.getHint().toString());
    }

    @Test
    public void heartbeatsAndSupervisorEnd() {
        launch();
        login();
        pinned();
        advance(5000);
        assertTrue(backend.latest().heartbeats >= 2);

        // Ending sets should_end and marks the exam ended; the app sees this in its state reply
        // within 5 s, closes and drops its session uuid.
        backend.end(backend.latest().uuid);
        advance(5000);
        assertEquals("Sesi diakhiri pengawas", toast());
        assertTrue(activity.isFinishing());
        assertNull(activity.getSessionUuid());
    }

    @Test
    public void supervisorInvalidateReturnsToLogin() {
        launch();
        login();
        // Invalidating returns the app to login with nothing marked restorable.
        backend.invalidate(backend.latest().uuid);
        advance(5000);
        assertTrue(shown(R.id.loginContainer));
        assertFalse(activity.hasActiveSession());
        assertFalse(activity.getPrefs().getBoolean("pending_restore", false));
    }

    @Test
    public void supervisorLockPinsAgain() {
        launch();
        login();
        advance(3000);
        backend.lock(backend.latest().uuid);
        unpin();
        // Coming back sends a heartbeat at once; the state reply asks for pinning before the
        // window guard's next round.
        controller.pause().resume();
        settle();
        assertTrue(activity.isLockTaskActive());
        advance(300);
        assertEquals("active", backend.latest().status);
    }

    @Test
    public void quitPinClosesApp() {
        launch();
        login();
        pinned();
        activity.findViewById(R.id.btnTutup).performClick();
        settle();
        assertTrue(events().contains("home_pressed"));
        AlertDialog dialog = dialog();
        assertEquals("Masukkan PIN keluar", title(dialog));
        EditText field = findEditText((ViewGroup) dialog.getWindow().getDecorView());
        Button exit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // An empty field is refused with a field error before any request is sent.
        exit.performClick();
        assertEquals("PIN keluar wajib diisi", field.getError().toString());

        field.setText("0000");
        exit.performClick();
        settle();
        assertEquals("PIN salah", toast());
        // A wrong quit PIN leaves the session active and the app open.
        assertEquals("active", backend.latest().status);

        field.setText(backend.quitPin);
        exit.performClick();
        settle();
        assertEquals("ended", backend.latest().status);
        // The correct PIN ends the session, leaves pinning and closes the app.
        assertFalse(activity.isLockTaskActive());
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches the dialog's view tree depth first and returns the first EditText, since the field
     * has no id to look it up by.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            EditText found = child instanceof EditText ? (EditText) child
                    : child instanceof ViewGroup ? findEditText((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
