/*
 * Performs a JSON POST through the ApiClient's OkHttp client and reports to a ResponseCallback on
 * the client's handler. A kind 0 task, made by the constructor taking the ApiClient, serialises
 * the body and blocks on call.execute(). It then reads and parses the reply and posts a kind 1
 * task that calls the callback. The callback gets success, the HTTP code, the raw body text, the
 * parsed JSON and an error message, so callers can also read bodies that are not JSON.
 */
package app.bridge;

import android.os.Handler;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class HttpPostTask implements Runnable {
    public final int kind;
    /**
     * target holds the ApiClient for kind 0 and the Response for kind 1; path holds the request
     * path or the raw reply text, and token holds the auth token or the error message.
     */
    public final Object target;
    public final ResponseCallback callback;
    public final String path;
    public final JSONObject body;
    public final String token;

    /**
     * Builds the kind 1 delivery task posted back to the handler; raw is never null here.
     */
    public HttpPostTask(Response response, ResponseCallback resultCallback, String raw, JSONObject json, String message) {
        this.kind = 1;
        this.target = response;
        this.callback = resultCallback;
        this.path = raw;
        this.body = json;
        this.token = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ApiClient apiClient = (ApiClient) this.target;
                Handler handler = apiClient.handler;
                String requestPath = this.path;
                String authToken = this.token;
                JSONObject requestJson = this.body;
                ResponseCallback resultCallback = this.callback;
                Response response;
                try {
                    Request.Builder requestBuilder = ApiClient.buildRequest(requestPath, authToken);
                    // A null requestJson throws here and is reported as a failed reply through the
                    // catch below.
                    String bodyText = requestJson.toString();
                    // The body is sent with the client's "application/json; charset=utf-8" media
                    // type.
                    requestBuilder.method("POST", RequestBody.create(bodyText, apiClient.jsonMediaType));
                    Request request = requestBuilder.build();

                    OkHttpClient client = apiClient.client;
                    Call call = client.newCall(request);
                    response = call.execute();
                } catch (Exception ex) {
                    // Failures before a response exists post a failed reply with code 0 and raw "",
                    // unlike the three-part reply used by HttpGetTask.
                    handler.post(() -> resultCallback.onResponse(Boolean.FALSE, 0, "", null, ex.getMessage()));
                    return;
                }
                try {
                    ResponseBody responseBody = response.body();
                    String raw = responseBody != null ? responseBody.string() : null;
                    if (raw == null) {
                        // No body gives "", which is also what the callback receives as raw.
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
                        // Unparseable text still reaches the callback as raw, with null json.
                        json = null;
                    }
                    String optString = json != null ? json.optString("message") : null;
                    String message = optString != null && !StringsKt.isBlank(optString) ? optString : null;
                    if (message == null) {
                        // Example: a 403 whose body is the plain text "denied" gives null json and
                        // the message "HTTP 403", so the reply is (false, 403, "denied", null,
                        // "HTTP 403").
                        message = "HTTP " + response.code();
                    }
                    handler.post(new HttpPostTask(response, resultCallback, raw, json, message));
                } catch (Throwable th) {
                    try {
                        // Closes the response and rethrows the original failure
                        CloseableKt.closeFinally(response, th);
                        throw th;
                    } catch (Exception ex) {
                        handler.post(() -> resultCallback.onResponse(Boolean.FALSE, 0, "", null, ex.getMessage()));
                        return;
                    }
                }
                try {
                    response.close();
                } catch (Exception ex) {
                    handler.post(() -> resultCallback.onResponse(Boolean.FALSE, 0, "", null, ex.getMessage()));
                }
                return;
            }
            default: {
                int code = ((Response) this.target).code();
                boolean success = 200 <= code && code < 300;
                ResponseCallback resultCallback = this.callback;
                String raw = this.path;
                JSONObject json = this.body;
                if (success) {
                    // Example: a 201 with body "{}" gives (true, 201, "{}", an empty JSONObject,
                    // null).
                    resultCallback.onResponse(Boolean.TRUE, Integer.valueOf(code), raw, json, null);
                } else {
                    resultCallback.onResponse(Boolean.FALSE, Integer.valueOf(code), raw, json, this.token);
                }
                return;
            }
        }
    }

    public HttpPostTask(ApiClient apiClient, String requestPath, String authToken, JSONObject requestJson, ResponseCallback resultCallback) {
        this.kind = 0;
        this.target = apiClient;
        this.path = requestPath;
        this.token = authToken;
        this.body = requestJson;
        this.callback = resultCallback;
    }
}
