/*
 * Single shared OkHttp interceptor that hands every request to HttpClients.interceptRequest.
 * configureBuilder registers this one instance on both clients, so both add the same API-host
 * parameters.
 */
package com.allaren.dinosaur.network.api;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

final class ParamsInterceptor implements Interceptor {

    private static final ParamsInterceptor INSTANCE = new ParamsInterceptor();

    private ParamsInterceptor() {
    }

    public static Interceptor getInstance() {
        return INSTANCE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return HttpClients.interceptRequest(chain);
    }
}
