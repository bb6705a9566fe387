/*
 * Stand-in for the MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient. registerPush gives the app's
 * PushMessageReceiver (found through its manifest entry for com.xiaomi.mipush.RECEIVE_MESSAGE) a
 * register result with a new registration id; then, when the system property dinosaur.server names
 * the stand-in server (e.g. http://127.0.0.1:8080), it fetches what that server pushes to the id
 * (long-poll GET /push/poll?regId=ID, a JSON array of message texts) and hands each message to the
 * receiver's onReceivePassThroughMessage on the main thread. unregisterPush stops the delivery.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String TAG = "MiPushClient";

    private static String regId;
    private static Thread poller;
    private static HttpURLConnection connection;

    public static synchronized void registerPush(Context context, String appID, String appKey) {
        Context app = context.getApplicationContext();
        // The id stays the same until unregisterPush, as with the real service.
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        }
        deliver(app, new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L, null));
        String server = System.getProperty("dinosaur.server");
        if (server != null && poller == null) {
            String id = regId;
            poller = new Thread(() -> poll(app, server, id), "MiPush-poll");
            poller.setDaemon(true);
            poller.start();
        }
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
        poller = null;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    private static synchronized boolean isCurrentPoller() {
        return Thread.currentThread() == poller;
    }

    private static void poll(Context app, String server, String id) {
        while (isCurrentPoller()) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(server + "/push/poll?regId=" + URLEncoder.encode(id, "UTF-8")).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(30000);
                synchronized (MiPushClient.class) {
                    if (!isCurrentPoller()) {
                        return;
                    }
                    connection = c;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) {
                        body.write(b, 0, n);
                    }
                }
                // Messages that arrive after unregisterPush are not delivered.
                synchronized (MiPushClient.class) {
                    if (!isCurrentPoller()) {
                        return;
                    }
                    for (String content : JSON.parseArray(body.toString("UTF-8"), String.class)) {
                        deliver(app, new MiPushMessage(content));
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "poll failed: " + e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /** Hands the message to each receiver of the app for the MiPush action, on the main thread. */
    private static void deliver(Context app, Serializable message) {
        Intent query = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(query, 0);
        if (receivers.isEmpty()) {
            Log.w(TAG, "no receiver for " + ACTION_RECEIVE_MESSAGE + " in the manifest");
        }
        for (ResolveInfo info : receivers) {
            Intent intent = new Intent(query).setClassName(app, info.activityInfo.name).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    PushMessageReceiver receiver = (PushMessageReceiver) Class.forName(info.activityInfo.name, true, app.getClassLoader()).newInstance();
                    receiver.onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "no receiver " + info.activityInfo.name, e);
                }
            });
        }
    }
}
