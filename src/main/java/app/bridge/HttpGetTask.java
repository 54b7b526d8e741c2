package app.bridge;

import android.os.Handler;

import org.json.JSONObject;

/**
 * kind selects the role: 0 performs the GET and posts a kind 1 task to apiClient.handler, 1 hands
 * the result to the callback.
 */
public final class HttpGetTask implements Runnable {
    public final int kind;
    public final Object target;
    public final v1.p_2 callback;
    public final Object payload;
    public final String path;

    /**
     * Kind 1 constructor; message is kept in path and passed to the callback only for non-2xx
     * codes.
     */
    public HttpGetTask(d2.w_2 response, v1.p_2 resultCallback, JSONObject json, String message) {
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
                v1.p_2 resultCallback = this.callback;
                d2.w_2 response;
                try {
                    d2.s_2 requestBuilder = ApiClient.buildRequest(requestPath, token);
                    requestBuilder.c("GET", null);
                    d2.t_2 request = requestBuilder.a();

                    d2.q_2 client = apiClient.client;
                    h2.h_2 call = new h2.h_2(client, request);
                    // A failure before any response exists posts e.p_2 with code 3 and returns
                    // with nothing to close.
                    response = call.c();
                } catch (Exception ex) {
                    handler.post(new e.p_2(resultCallback, apiClient, ex, 3));
                    return;
                }
                try {
                    d2.y_2 responseBody = response.g;
                    // A missing body becomes an empty string, so parsing never sees null.
                    String raw = responseBody != null ? responseBody.q() : null;
                    if (raw == null) {
                        raw = "";
                    }
                    JSONObject json;
                    // Text that is not valid JSON leaves json null rather than failing; the status
                    // code alone decides success.
                    try {
                        if (!c2.e_2.Y(raw)) {
                            json = new JSONObject(raw);
                        } else {
                            json = null;
                        }
                    } catch (Exception ex) {
                        json = null;
                    }
                    String optString = json != null ? json.optString("message") : null;
                    // The server's "message" field wins; otherwise status 404 gives "HTTP 404".
                    String message = optString != null && !c2.e_2.Y(optString) ? optString : null;
                    if (message == null) {
                        message = "HTTP " + response.d;
                    }
                    // The posted task reads only response.d, since the body is already consumed
                    // and the response is closed next.
                    handler.post(new HttpGetTask(response, resultCallback, json, message));
                } catch (Throwable th) {
                    try {
                        // Closes the response and rethrows the original failure
                        t.m_2.b(response, th);
                        throw th;
                    } catch (Exception ex) {
                        handler.post(new e.p_2(resultCallback, apiClient, ex, 3));
                        return;
                    }
                }
                try {
                    response.close();
                } catch (Exception ex) {
                    handler.post(new e.p_2(resultCallback, apiClient, ex, 3));
                }
                return;
            }
            default: {
                d2.w_2 response = (d2.w_2) this.target;
                JSONObject json = (JSONObject) this.payload;
                int code = response.d;
                v1.p_2 resultCallback = this.callback;
                // Codes 200 through 299 pass a null message; other codes pass the message, and
                // json may be null in both cases.
                if (200 <= code && code < 300) {
                    resultCallback.b(Boolean.TRUE, json, null);
                } else {
                    resultCallback.b(Boolean.FALSE, json, this.path);
                }
                return;
            }
        }
    }

    /**
     * Kind 0 constructor; a null token means buildRequest adds no Authorization header.
     */
    public HttpGetTask(ApiClient apiClient, String requestPath, String token, v1.p_2 resultCallback) {
        this.kind = 0;
        this.target = apiClient;
        this.path = requestPath;
        this.payload = token;
        this.callback = resultCallback;
    }
}
