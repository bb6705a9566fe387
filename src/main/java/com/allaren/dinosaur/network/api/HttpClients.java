/*
 * Builds and caches two OkHttp clients that differ only in read and write timeouts: 20 seconds for
 * the short one and 180 for the long one. Both go through configureBuilder, which sets a 10-second
 * connect timeout, redirects, retries, HTTP/1.1 only, a connection pool and three interceptors
 * that run in the order added. The first, ParamsInterceptor, calls interceptRequest to add
 * version, appKey and token to requests for the API host.
 */
package com.allaren.dinosaur.network.api;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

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

    private static void configureBuilder(OkHttpClient.Builder builder) {
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);
        ArrayList<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);
        // 5 * 10 keeps up to 50 idle connections, and each is dropped after 1 * 60 = 60 idle
        // seconds.
        builder.connectionPool(new ConnectionPool(5 * 10, 1 * 60, TimeUnit.SECONDS));
        builder.addInterceptor(ParamsInterceptor.getInstance());
        builder.addInterceptor(new ServerTimeInterceptor());
        // System property dinosaur.server (e.g. http://127.0.0.1:8080): every request keeps its
        // path and query and goes to that server. Added last, so the API-host check above still
        // sees the original host.
        builder.addInterceptor(chain -> {
            // The property is read on every request, so setting or clearing it takes effect
            // without rebuilding the client.
            String server = System.getProperty("dinosaur.server");
            Request request = chain.request();
            if (TextUtils.isEmpty(server)) {
                return chain.proceed(request);
            }
            // HttpUrl.get throws IllegalArgumentException for a malformed value, so a bad property
            // makes every request fail.
            HttpUrl target = HttpUrl.get(server);
            return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build());
        });
    }

    /**
     * synchronized makes the first-call creation happen once even when threads race, and later
     * calls return the cached client.
     */
    public static synchronized OkHttpClient getShortTimeoutClient() {
        if (shortTimeoutClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            configureBuilder(builder);
            shortTimeoutClient = builder.build();
        }
        return shortTimeoutClient;
    }

    public static synchronized OkHttpClient getLongTimeoutClient() {
        if (longTimeoutClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(180, TimeUnit.SECONDS);
            builder.writeTimeout(180, TimeUnit.SECONDS);
            configureBuilder(builder);
            longTimeoutClient = builder.build();
        }
        return longTimeoutClient;
    }

    /**
     * Requests to any other host pass through unchanged.
     */
    static Response interceptRequest(Interceptor.Chain chain) throws IOException {
        // 拦截并处理Request请求
        Request request = chain.request();
        HttpUrl url = request.url();
        String host = url.host();
        if ((isApiHost(host, "https://api.app.example/")
                || isApiHost(host, "https://api.app.example/"))) {
            HttpUrl.Builder urlBuilder = url.newBuilder();

            // These parameters go into the URL query, not the form body, so they reach the server
            // even on POST requests that carry form fields.
            urlBuilder.addQueryParameter("version", DeviceUtils.getVersionName(App.appContext));
            urlBuilder.addQueryParameter("appKey", "YOUR_APP_KEY");

            String token = UserSession.getToken();

            // The token goes out only when the session reports a login and holds a non-empty
            // token; otherwise the query carries just version and appKey.
            if (UserSession.isLoggedIn() && !TextUtils.isEmpty(token)) {
                urlBuilder.addQueryParameter("token", token);
            }

            HttpUrl newUrl = urlBuilder.build();

            // header() replaces any existing value instead of adding a second one.
            request = request.newBuilder()
                    .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .header("Connection", "keep-alive")
                    .url(newUrl)
                    .build();
        }

        return chain.proceed(request);
    }

    private static boolean isApiHost(String host, String baseUrl) {
        return host != null && host.equalsIgnoreCase(URI.create(baseUrl).getHost());
    }

}
