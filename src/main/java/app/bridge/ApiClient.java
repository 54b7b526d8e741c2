package app.bridge;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ApiClient {
    /**
     * The exam server's address; runs and tests may point it elsewhere.
     */
    public static String baseUrl = "https://backend.example";

    public final OkHttpClient client;
    public final MediaType jsonMediaType;
    public final Handler handler;

    public ApiClient(Handler handler) {
        this.handler = handler;

        this.jsonMediaType = MediaType.get("application/json; charset=utf-8");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        this.client = builder.build();
    }

    /**
     * path is appended to baseUrl, so it should start with "/", as in
     * "/api/android/app-version".
     */
    public static final Request.Builder buildRequest(String path, String token) {
        Request.Builder requestBuilder = new Request.Builder();
        String url = baseUrl.concat(path);
        if (StringsKt.startsWith(url, "ws:", true)) {
            url = "http:" + url.substring(3);
        } else if (StringsKt.startsWith(url, "wss:", true)) {
            url = "https:" + url.substring(4);
        }
        requestBuilder.url(url);
        requestBuilder.header("Accept", "application/json");
        // The Authorization header is "Bearer " plus token and is added only when a token is given.
        if (token != null && !StringsKt.isBlank(token)) {
            String concat = "Bearer ".concat(token);
            requestBuilder.header("Authorization", concat);
        }
        return requestBuilder;
    }
}
