/*
 * Validates the quit PIN typed into the quit dialog by posting it to the server for the current
 * session. A blank PIN marks the field with an error and sends nothing. Otherwise the PIN, the
 * current page and the time go in a JSON body to the session's quit-validate endpoint on a new
 * thread, and PinVerifyCallback receives the reply together with the dialog. This listener does
 * not close the dialog itself.
 */
package app.bridge;

import android.text.Editable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.SELSADEX.elearning.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuitPinClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText pinField;

    public QuitPinClickListener(EditText editText, MainActivity mainActivity, AlertDialog quitDialog) {
        this.pinField = editText;
        this.activity = mainActivity;
        this.dialog = quitDialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            EditText editText = this.pinField;
            Editable text = editText.getText();
            String pin = null;
            if (text != null) {
                String trim = text.toString();

                pin = StringsKt.trim(trim).toString();
            }
            // A null Editable is treated as an empty PIN.
            String pinText = pin != null ? pin : "";
            if (StringsKt.isBlank(pinText)) {
                // The dialog stays open with the error shown, because QuitPinDialogShowListener
                // installs this listener in place of the button's default dismiss.
                editText.setError("PIN keluar wajib diisi");

            } else {
                MainActivity mainActivity = this.activity;
                String sessionUuid = mainActivity.getSessionUuid();
                // Without a stored session id or auth token, the click does nothing and shows no
                // message.
                if (sessionUuid == null) {
                    return;
                }
                String authToken = mainActivity.getAuthToken();
                if (authToken == null) {
                    return;
                }
                JSONObject json = new JSONObject();
                // The PIN is sent under two keys, quit_pin and pin_keluar.
                json.put("quit_pin", pinText);
                json.put("pin_keluar", pinText);
                WebView webView = mainActivity.webView;
                if (webView != null) {
                    String url = webView.getUrl();
                    if (url == null) {
                        url = "https://portal.school.example/";
                    }
                    json.put("current_url", url);
                    WebView webView2 = mainActivity.webView;
                    if (webView2 != null) {
                        String url2 = webView2.getUrl();
                        if (url2 == null) {
                            url2 = "https://portal.school.example/";
                        }
                        json.put("url_terakhir", url2);
                        // Each timestamp key gets its own call, so the two values can differ if
                        // the clock moves between the calls.
                        json.put("happened_at", MainActivity.currentIsoTimestamp());
                        json.put("terjadi_pada", MainActivity.currentIsoTimestamp());
                        // For example, session id abc gives
                        // /api/android/sessions/abc/quit-validate; the id is inserted as stored,
                        // with no encoding.
                        String endpoint = "/api/android/sessions/" + sessionUuid + "/quit-validate";
                        AlertDialog quitDialog = this.dialog;
                        PinVerifyCallback callback = new PinVerifyCallback(quitDialog, mainActivity);
                        ApiClient apiClient = (ApiClient) mainActivity.apiClientHolder.getValue();
                        // Unlike the restore request, this request carries the auth token.
                        HttpPostTask task = new HttpPostTask(apiClient, endpoint, authToken, json, callback);
                        new Thread(task).start();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
        } catch (JSONException ex) {
            throw rethrow(ex);
        }
    }

    // Rethrows the checked exception unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
