/*
 * Covers the first screens after launch. A signed launch, confirmed through ShadowSupportUtils,
 * shows login with FLAG_SECURE set and asks the server for GET app-version. A forced update keeps
 * the dialog up and blocks joining, and its positive button opens the download address. An
 * entry-PIN login is checked first on the device and then on the server, which creates the session
 * only for the right PIN.
 */
package com.SELSADEX.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Jobs 1 to 3: start behind the signing check, forced update, login with the entry PIN. */
public class StartTest extends AppTestBase {
    @Test
    public void signedAppShowsLoginScreen() {
        launch();
        assertTrue(shown(R.id.loginContainer));
        assertFalse(shown(R.id.examContainer));
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(backend.calls.contains("GET app-version"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forcedUpdateBlocksLoginAndOpensDownload() {
        backend.forceUpdate = true;
        // A forced minimum of 5 is above the app's own version, so the update is required.
        backend.minSupportedVersionCode = 5;
        launch();
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update aplikasi diperlukan", title(dialog));

        dialog.dismiss();
        submit("Budi", backend.entryPin);
        // Submitting while the update is required shows the dialog again and never calls join.
        assertTrue(dialog().isShowing());
        assertFalse(backend.calls.contains("POST sessions/join"));

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(backend.downloadUrl, intent.getData().toString());
    }

    @Test
    public void loginWithEntryPinStartsExam() {
        launch();
        // A PIN made only of a space counts as empty and is refused on the device.
        submit("Budi", " ");
        assertEquals("PIN wajib diisi", ((EditText) activity.findViewById(R.id.inputPin)).getError().toString());
        assertFalse(backend.calls.contains("POST sessions/join"));

        submit("Budi", "0000");
        assertEquals("PIN salah", toast());
        assertTrue(shown(R.id.loginContainer));
        // A wrong entry PIN leaves the server without any session.
        assertTrue(backend.sessions.isEmpty());

        submit("Budi", backend.entryPin);
        assertEquals(1, backend.sessions.size());
        assertEquals(backend.latest().uuid, activity.getSessionUuid());
        assertEquals("Budi", backend.latest().name);
        assertTrue(shown(R.id.examContainer));
        assertFalse(shown(R.id.loginContainer));
        assertEquals("Budi", ((TextView) activity.findViewById(R.id.txtNamaSesi)).getText().toString());
        // The events are compared as a set, so only which ones arrived is checked, not their
        // order.
        assertEquals(new HashSet<>(Arrays.asList("app_opened", "entry_pin_attempt", "entry_pin_success", "typed_name_entered")), new HashSet<>(events()));
        assertEquals("https://portal.school.example/", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
