package app.bridge;

import android.os.Handler;

public final class ApiClient {
    public final d2.q_2 client;
    public final d2.o jsonMediaType;
    public final Handler handler;

    public ApiClient(Handler handler) {
        this.handler = handler;

        this.jsonMediaType = l2.d_2.q("application/json; charset=utf-8");
        d2.p_2 builder = new d2.p_2();

        builder.r = e2.b.b();
        builder.s = e2.b.b();
        builder.t = e2.b.b();
        this.client = new d2.q_2(builder);
    }

    /**
     * str is appended to the fixed base URL, so it should start with "/", as in
     * "/api/android/app-version".
     */
    public static final d2.s_2 buildRequest(String str, String str2) {
        d2.s_2 requestBuilder = new d2.s_2();
        String url = "https://backend.example".concat(str);
        if (c2.m_2.S(url, "ws:", true)) {
            url = "http:" + url.substring(3);
        } else if (c2.m_2.S(url, "wss:", true)) {
            url = "https:" + url.substring(4);
        }
        d2.l_2 urlBuilder = new d2.l_2();
        urlBuilder.c(null, url);
        requestBuilder.a = urlBuilder.a();
        requestBuilder.b("Accept", "application/json");
        // The Authorization header is "Bearer " plus str2 and is added only when a token is given.
        if (str2 != null && !c2.e_2.Y(str2)) {
            String concat = "Bearer ".concat(str2);
            requestBuilder.b("Authorization", concat);
        }
        return requestBuilder;
    }
}
