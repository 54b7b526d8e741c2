/*
 * Handles the string returned by a WebView JavaScript evaluation that reads a displayed name,
 * turning it into plain text and updating MainActivity's identity state. A name starts a session
 * join or an identity sync. An empty or "null" result schedules another read, and a "__DEBUG__"
 * result clears the stored name.
 */
package app.bridge;

import android.webkit.ValueCallback;

import com.SELSADEX.elearning.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class JsValueCallback implements ValueCallback {
    public final MainActivity activity;

    public JsValueCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str;
        String str2 = (String) obj;
        if (str2 != null) {
            // Unwraps the quoted JavaScript result
            if (str2.length() >= 2 && StringsKt.startsWith(str2, "\"", false) && str2.endsWith("\"")) {
                str2 = str2.substring(1, str2.length() - 1);
            }
            // These replace literal escape sequences (backslash-n, backslash-u003C,
            // backslash-quote), not real characters. Example: the text "A\nB", quotes and
            // backslash included, becomes A B.
            String withoutNewlines = str2.replace("\\n", " ");
            String str3 = "\\u003C";
            String withTags = withoutNewlines.replace(str3, "<");
            String str4 = "\\\"";
            str = StringsKt.trim(withTags.replace(str4, "\"")).toString();
        } else {
            str = null;
        }
        if (str == null) {
            str = "";
        }
        MainActivity mainActivity = this.activity;
        if (StringsKt.startsWith(str, "__DEBUG__", false)) {
            mainActivity.elsphName = null;
            mainActivity.elsphUsername = null;
            long currentTimeMillis = System.currentTimeMillis();
            // lastEventTime moves only when more than 15000 ms have passed since the stored time.
            if (currentTimeMillis - mainActivity.lastEventTime > 15000) {
                mainActivity.lastEventTime = currentTimeMillis;
            }
        } else {
            String str5 = "null";
            // The check runs after unwrapping, so a quoted "null" string is treated as missing
            // too.
            if (StringsKt.isBlank(str) || Intrinsics.areEqual(str, str5)) {
                mainActivity.elsphName = null;
                mainActivity.elsphUsername = null;
                int retryCount = mainActivity.pendingRetryCount;
                // There are at most five retries, each posting ActivityTask kind 5 after 2000 ms;
                // the count resets only when a name is found.
                if (retryCount < 5) {
                    mainActivity.pendingRetryCount = retryCount + 1;
                    mainActivity.mainHandler.postDelayed(new ActivityTask(mainActivity, 5), 2000);
                }
            } else {
                mainActivity.elsphName = str;
                mainActivity.elsphUsername = str;
                mainActivity.pendingRetryCount = 0;
                mainActivity.lastEventTime = 0;
                if (!Intrinsics.areEqual(mainActivity.cachedDisplayName, str)) {
                    mainActivity.cachedDisplayName = str;
                }
                // Joins once per distinct name before any PIN is submitted; with a session active
                // it syncs instead, unless the identity is already synced or the session name
                // matches.
                if (!mainActivity.pinSubmitted && !mainActivity.hasActiveSession() && !Intrinsics.areEqual(mainActivity.pendingName, str)) {
                    mainActivity.pendingName = str;
                    mainActivity.joinSession(str);
                } else if (mainActivity.hasActiveSession() && !Intrinsics.areEqual(mainActivity.cachedSessionName, str) && !mainActivity.identitySynced) {
                    mainActivity.syncIdentity(str);
                }
            }
        }
    }
}
