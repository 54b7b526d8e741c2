package app.bridge;

import android.os.Handler;

import org.json.JSONObject;

/**
 * Same two roles as HttpGetTask: kind 0 sends requestJson as a POST and posts a kind 1 task, kind
 * 1 reports the result.
 */
public final class HttpPostTask implements Runnable {
    public final int kind;
    public final Object target;
    public final v1.r callback;
    public final String path;
    public final JSONObject body;
    public final String token;

    /**
     * Kind 1 reuses fields: path carries the raw response text and token carries the message.
     */
    public HttpPostTask(d2.w_2 response, v1.r resultCallback, String raw, JSONObject json, String message) {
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
                v1.r resultCallback = this.callback;
                d2.w_2 response;
                try {
                    d2.s_2 requestBuilder = ApiClient.buildRequest(requestPath, authToken);
                    // requestJson must be non-null; its toString() text is sent with
                    // apiClient.jsonMediaType.
                    String bodyText = requestJson.toString();
                    requestBuilder.c("POST", l2.d_2.l(bodyText, apiClient.jsonMediaType));
                    d2.t_2 request = requestBuilder.a();

                    d2.q_2 client = apiClient.client;
                    h2.h_2 call = new h2.h_2(client, request);
                    response = call.c();
                } catch (Exception ex) {
                    // Failures before a response exists post e.p_2 with code 2, unlike the 3 used
                    // by HttpGetTask.
                    handler.post(new e.p_2(resultCallback, apiClient, ex, 2));
                    return;
                }
                try {
                    d2.y_2 responseBody = response.g;
                    // raw is never null after this, so the callback receives "" for a missing
                    // body.
                    String raw = responseBody != null ? responseBody.q() : null;
                    if (raw == null) {
                        raw = "";
                    }
                    JSONObject json;
                    try {
                        if (!c2.e_2.Y(raw)) {
                            json = new JSONObject(raw);
                        } else {
                            json = null;
                        }
                    } catch (Exception ex) {
                        // Unparsable text leaves json null, but raw still reaches the callback
                        // unchanged.
                        json = null;
                    }
                    String optString = json != null ? json.optString("message") : null;
                    // Status 500 without a usable "message" field gives "HTTP 500".
                    String message = optString != null && !c2.e_2.Y(optString) ? optString : null;
                    if (message == null) {
                        message = "HTTP " + response.d;
                    }
                    // Only the status code is read from the response later; it is closed right
                    // after this post.
                    handler.post(new HttpPostTask(response, resultCallback, raw, json, message));
                } catch (Throwable th) {
                    try {
                        // Closes the response and rethrows the original failure
                        t.m_2.b(response, th);
                        throw th;
                    } catch (Exception ex) {
                        handler.post(new e.p_2(resultCallback, apiClient, ex, 2));
                        return;
                    }
                }
                try {
                    response.close();
                } catch (Exception ex) {
                    handler.post(new e.p_2(resultCallback, apiClient, ex, 2));
                }
                return;
            }
            default: {
                int code = ((d2.w_2) this.target).d;
                // A 204 with no body counts as success, with raw "" and json null.
                boolean success = 200 <= code && code < 300;
                v1.r resultCallback = this.callback;
                String raw = this.path;
                JSONObject json = this.body;
                if (success) {
                    // Arguments are success, status code, raw text, json or null, and a message
                    // only on failure.
                    resultCallback.a(Boolean.TRUE, Integer.valueOf(code), raw, json, null);
                } else {
                    resultCallback.a(Boolean.FALSE, Integer.valueOf(code), raw, json, this.token);
                }
                return;
            }
        }
    }

    public HttpPostTask(ApiClient apiClient, String requestPath, String authToken, JSONObject requestJson, v1.r resultCallback) {
        this.kind = 0;
        this.target = apiClient;
        this.path = requestPath;
        this.token = authToken;
        this.body = requestJson;
        this.callback = resultCallback;
    }
}
