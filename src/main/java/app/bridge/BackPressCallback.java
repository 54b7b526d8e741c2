package app.bridge;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.SELSADEX.elearning.MainActivity;

/**
 * Back never closes the app; leaving is only through the quit PIN. While the WebView can go back,
 * it goes back one page.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressCallback(MainActivity mainActivity) {
        super(true);
        this.activity = mainActivity;
    }

    @Override
    public final void handleOnBackPressed() {
        WebView webView = this.activity.webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }
}
