/*
 * Checks how the student's name read from the exam page by injected JavaScript reaches the server,
 * and how the page is kept from text selection. The tests take the callback the app passed to
 * evaluateJavascript from ShadowWebView and feed it JSON-encoded strings like those a WebView
 * returns, so no real page runs.
 */
package com.SELSADEX.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.widget.EditText;

import app.bridge.JsValueCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 10 and 13: the student's name from the web page, and the page's protection. */
public class PageTest extends AppTestBase {
    @Test
    public void nameFromPageIsSyncedDuringSession() {
        launch();
        login();
        advance(3000);
        ShadowWebView web = shadowOf(activity.webView);
        assertTrue(web.getLastEvaluatedJavascript().contains("span.usertext.me-1"));
        ValueCallback<String> callback = web.getLastEvaluatedJavascriptCallback();

        // A reply starting with __DEBUG__ means the name span was missing; it must neither set
        // elsphName nor send identity-sync.
        callback.onReceiveValue("\"__DEBUG__ missing span.usertext.me-1 | url=https://portal.school.example/\"");
        settle();
        assertNull(activity.elsphName);
        assertFalse(backend.calls.contains("POST sessions/" + backend.latest().uuid + "/identity-sync"));

        // The value arrives as a JSON string literal; the name stored keeps the inner double space
        // but loses the trailing newline, so only the ends are trimmed.
        callback.onReceiveValue("\"Budi  Santoso\\n\"");
        settle();
        assertEquals("Budi  Santoso", backend.latest().name);
    }

    @Test
    public void nameFromPageJoinsWithTypedPinBeforeSession() {
        launch();
        ((EditText) activity.findViewById(R.id.inputPin)).setText(backend.entryPin);
        // Before any session, a name from the page plus the typed PIN is enough to join, with the
        // name field left empty.
        new JsValueCallback(activity).onReceiveValue("\"Siti Aminah\"");
        settle();
        assertEquals("Siti Aminah", backend.latest().name);
        assertTrue(shown(R.id.examContainer));
    }

    @Test
    public void finishedPageGetsNoSelectScriptAndLongClicksAreConsumed() {
        launch();
        ShadowWebView web = shadowOf(activity.webView);
        web.getWebViewClient().onPageFinished(activity.webView, "https://portal.school.example/");
        assertTrue(web.getLastEvaluatedJavascript().contains("elsph-no-select-style"));
        // Returning true from onLongClick consumes the long press, so no selection or context menu
        // starts.
        assertTrue(web.getOnLongClickListener().onLongClick(activity.webView));
    }
}
