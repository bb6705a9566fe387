/*
 * Times each OkHttp call and sets ServerTime from the response's Date header, keeping the reading
 * from the fastest round trip seen so far.
 */
package com.allaren.base.util;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.text.TextUtils;

import com.allaren.base.BaseApplication;
import com.allaren.base.ServerTime;
import com.allaren.base.tools.DateParser;

import java.io.IOException;
import java.util.Date;

/**
 * 同步服务器时间(通过服务器响应头包含的时间同步)
 */
public class ServerTimeInterceptor implements Interceptor
{

    /**
     * Long.MAX_VALUE lets the first response with a parseable Date through.
     */
    long minDelayNanos = Long.MAX_VALUE;

    /**
     * 同步服务器时间
     *
     * @param delayNanos  响应时间
     * @param respHeaders 响应头
     */
    private synchronized void syncServerTime(long delayNanos, Headers respHeaders) {
        // A response at least as slow as the best accepted one is ignored: after a 40 ms sync, a
        // 55 ms response is skipped and a 30 ms one replaces it.
        if (respHeaders == null || delayNanos >= minDelayNanos) return;
        String date = respHeaders.get("Date");
        if (!TextUtils.isEmpty(date)) {
            Date serverDate = DateParser.parse(date);
            if(serverDate != null) {
                ServerTime.getInstance().setServerTime(serverDate.getTime());
                // Only tightened when the header parsed, so an unreadable date does not block
                // later syncs.
                minDelayNanos = delayNanos;
            }


            if (BaseApplication.debugMode) {
                com.allaren.base.tools.Logger.log("服务器时间(标准时间)：" + date + "       "+serverDate+"   联网响应时间：" + delayNanos / 1000000.d);
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request req = chain.request();
        long start = System.nanoTime();
        Response rsp = chain.proceed(req);
        long delayTime = System.nanoTime() - start;
        syncServerTime(delayTime, rsp.headers());
        return rsp;
    }
}
