/*
 * Performs a GET request on the ApiClient's OkHttp client and hands the outcome to a ReplyCallback
 * on the client's handler. A kind 0 task, built by the constructor taking the ApiClient, blocks on
 * call.execute(), so it must run off the handler's thread. It reads and parses the body, then
 * posts a kind 1 task that makes the callback. Failures before a parsed body exists post a failed
 * reply directly. The reply is (true, json, null) for a 2xx code and (false, json, message)
 * otherwise.
 */
package app.bridge;

import android.os.Handler;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class HttpGetTask implements Runnable {
    public final int kind;
    /**
     * target holds the ApiClient for kind 0 and the Response for kind 1; payload holds the token
     * or the parsed JSONObject, and path holds the request path or the error message.
     */
    public final Object target;
    public final ReplyCallback callback;
    public final Object payload;
    public final String path;

    /**
     * Builds the kind 1 delivery task; message is passed on only when the code is outside 200 to
     * 299.
     */
    public HttpGetTask(Response response, ReplyCallback resultCallback, JSONObject json, String message) {
        this.kind = 1;
        this.target = response;
        this.callback = resultCallback;
        this.payload = json;
        this.path = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ApiClient apiClient = (ApiClient) this.target;
                Handler handler = apiClient.handler;
                String requestPath = this.path;
                String token = (String) this.payload;
                ReplyCallback resultCallback = this.callback;
                Response response;
                try {
                    Request.Builder requestBuilder = ApiClient.buildRequest(requestPath, token);
                    requestBuilder.method("GET", null);
                    Request request = requestBuilder.build();

                    OkHttpClient client = apiClient.client;
                    Call call = client.newCall(request);
                    // A failure before any response exists posts a failed reply with the error
                    // message and returns with nothing to close.
                    response = call.execute();
                } catch (Exception ex) {
                    handler.post(() -> resultCallback.onReply(Boolean.FALSE, null, ex.getMessage()));
                    return;
                }
                try {
                    ResponseBody responseBody = response.body();
                    // A missing body becomes "" so the blank check below treats it as having no
                    // JSON.
                    String raw = responseBody != null ? responseBody.string() : null;
                    if (raw == null) {
                        raw = "";
                    }
                    JSONObject json;
                    try {
                        if (!StringsKt.isBlank(raw)) {
                            json = new JSONObject(raw);
                        } else {
                            json = null;
                        }
                    } catch (Exception ex) {
                        // A body that isn't valid JSON gives null json rather than a failure, and
                        // the status code alone then decides success.
                        json = null;
                    }
                    String optString = json != null ? json.optString("message") : null;
                    // Example: a 404 whose body is {"message":"Not found"} gives "Not found"; a
                    // 500 with an empty body gives "HTTP 500".
                    String message = optString != null && !StringsKt.isBlank(optString) ? optString : null;
                    if (message == null) {
                        message = "HTTP " + response.code();
                    }
                    // The posted task reads only response.code(), since the body is already
                    // consumed and the response is closed next.
                    handler.post(new HttpGetTask(response, resultCallback, json, message));
                } catch (Throwable th) {
                    try {
                        // Closes the response and rethrows the original failure
                        CloseableKt.closeFinally(response, th);
                        throw th;
                    } catch (Exception ex) {
                        handler.post(() -> resultCallback.onReply(Boolean.FALSE, null, ex.getMessage()));
                        return;
                    }
                }
                try {
                    response.close();
                } catch (Exception ex) {
                    handler.post(() -> resultCallback.onReply(Boolean.FALSE, null, ex.getMessage()));
                }
                return;
            }
            default: {
                Response response = (Response) this.target;
                JSONObject json = (JSONObject) this.payload;
                int code = response.code();
                ReplyCallback resultCallback = this.callback;
                // Only codes 200 to 299 count as success; any other code reaches the callback as a
                // failure with the message.
                if (200 <= code && code < 300) {
                    resultCallback.onReply(Boolean.TRUE, json, null);
                } else {
                    resultCallback.onReply(Boolean.FALSE, json, this.path);
                }
                return;
            }
        }
    }

    public HttpGetTask(ApiClient apiClient, String requestPath, String token, ReplyCallback resultCallback) {
        this.kind = 0;
        this.target = apiClient;
        this.path = requestPath;
        this.payload = token;
        this.callback = resultCallback;
    }
}
