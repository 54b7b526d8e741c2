/*
 * Stops page text from being selected and long-press menus from opening in the WebView, and
 * refreshes the displayed name after each page load. All navigation stays inside the WebView.
 */
package app.bridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.SELSADEX.elearning.MainActivity;

public final class NoSelectWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public NoSelectWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        if (webView != null) {
            // The script checks for its style element's id first, so a repeated onPageFinished for
            // the same document adds no second set of listeners. Inputs and textareas stay
            // selectable, and both listeners run in the capture phase.
            webView.evaluateJavascript("(function() {\n  if (document.getElementById('elsph-no-select-style')) return true;\n  var style = document.createElement('style');\n  style.id = 'elsph-no-select-style';\n  style.textContent = '*{-webkit-user-select:none!important;user-select:none!important;-webkit-touch-callout:none!important;} input, textarea{-webkit-user-select:text!important;user-select:text!important;}';\n  document.documentElement.appendChild(style);\n  document.addEventListener('selectstart', function(e) {\n    if (e.target && /^(INPUT|TEXTAREA)$/i.test(e.target.tagName)) return;\n    e.preventDefault();\n  }, true);\n  document.addEventListener('contextmenu', function(e) { e.preventDefault(); }, true);\n  return true;\n})();", null);
        }
        // Runs even when webView is null.
        this.activity.readDisplayedName();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning false lets the WebView load every URL itself instead of handing it to another
        // app.
        return false;
    }
}
