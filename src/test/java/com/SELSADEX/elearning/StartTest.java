package com.SELSADEX.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void signedAppShowsLoginScreen() {
        launch();
        assertTrue(shown(R.id.loginContainer));
        assertFalse(shown(R.id.examContainer));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginWithEntryPinStartsSessionOnServer() {
        launch();
        submit("Budi", "1234");
        assertEquals(1, backend.sessions.size());
        assertEquals("active", backend.latest().status);
        assertTrue(shown(R.id.examContainer));
    }
}
