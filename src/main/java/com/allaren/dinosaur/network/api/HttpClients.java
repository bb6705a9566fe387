package com.allaren.dinosaur.network.api;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import com.allaren.dinosaur.network.model.Response;

import android.text.TextUtils;

import com.allaren.base.tools.DeviceUtils;
import com.allaren.base.util.ServerTimeInterceptor;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.storage.UserSession;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class HttpClients {

    private static OkHttpClient shortTimeoutClient;
    private static OkHttpClient longTimeoutClient;

    /**
     * Shared setup for both clients, so the two differ only in the values their getters pass
     * first. Only HTTP/1.1 is offered.
     */
    private static void configureBuilder(OkHttpClient.Builder builder) {
        builder.a(10, TimeUnit.SECONDS);
        builder.c(true);
        builder.b(true);
        builder.a(true);
        ArrayList<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);
        // Pool of 5 * 10 = 50 idle connections, each kept for 1 * 60 = 60 seconds.
        builder.connectionPool(new ConnectionPool(5 * 10, 1 * 60, TimeUnit.SECONDS));
        builder.a(ParamsInterceptor.getInstance());
        builder.a(new ServerTimeInterceptor());
    }

    /**
     * Synchronized lazy creation, so each client is built once and reused.
     */
    public static synchronized OkHttpClient getShortTimeoutClient() {
        if (shortTimeoutClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 20 seconds here against 180 in getLongTimeoutClient.
            builder.c(20, TimeUnit.SECONDS);
            builder.b(20, TimeUnit.SECONDS);
            configureBuilder(builder);
            shortTimeoutClient = builder.build();
        }
        return shortTimeoutClient;
    }

    public static synchronized OkHttpClient getLongTimeoutClient() {
        if (longTimeoutClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.c(180, TimeUnit.SECONDS);
            builder.b(180, TimeUnit.SECONDS);
            configureBuilder(builder);
            longTimeoutClient = builder.build();
        }
        return longTimeoutClient;
    }

    static Response interceptRequest(Interceptor.Chain chain) throws IOException {
        // 拦截并处理Request请求
        Request request = chain.request();
        HttpUrl url = request.url();
        String host = url.f();
        // Only API hosts get the version, appKey and token parameters; other requests proceed
        // unchanged.
        if ((isApiHost(host, "https://api.app.example/")
                || isApiHost(host, "https://api.app.example/"))) {
            HttpUrl.Builder urlBuilder = url.newBuilder();

            urlBuilder.a("version", DeviceUtils.getVersionName(App.appContext));
            urlBuilder.a("appKey", "YOUR_APP_KEY");

            String token = UserSession.getToken();

            // The token is appended only when a session exists and the token is non-empty.
            if (UserSession.isLoggedIn() && !TextUtils.isEmpty(token)) {
                urlBuilder.a("token", token);
            }

            HttpUrl newUrl = urlBuilder.build();

            request = request.newBuilder()
                    .b("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .b("Connection", "keep-alive")
                    .url(newUrl)
                    .build();
        }

        return chain.proceed(request);
    }

    /**
     * Case-insensitive match against the host part of baseUrl; a null host is never a match.
     */
    private static boolean isApiHost(String host, String baseUrl) {
        return host != null && host.equalsIgnoreCase(URI.create(baseUrl).getHost());
    }

}
