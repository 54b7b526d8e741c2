/*
 * Calls readDisplayedName once for each progress update at 90 or above, so one page load can
 * trigger it several times.
 */
package app.bridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.SELSADEX.elearning.MainActivity;

public final class ProgressWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ProgressWebChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        if (progress >= 90) {
            this.activity.readDisplayedName();
        }
    }
}
