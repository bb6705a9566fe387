package com.allaren.dinosaur;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import com.tencent.mm.opensdk.constants.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allaren.stub.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test class against the stand-in server: starts it on a free port, points the app at it
 * (dinosaur.server) and lets a test play another user through the server's API.
 */
public abstract class ServerTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("dinosaur.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("dinosaur.server");
        // The MiPush stand-in's poller outlives the class and would keep polling this server.
        com.xiaomi.mipush.sdk.MiPushClient.unregisterPush(null);
        server.stop();
    }

    @Before
    public void clearSession() throws Exception {
        com.allaren.dinosaur.storage.UserSession.clearSession();
        // A toast the last test left showing (its hide went with that test's looper) would be reused.
        java.lang.reflect.Field toast = com.allaren.dinosaur.toast.ToastManager.class.getDeclaredField("currentToast");
        toast.setAccessible(true);
        toast.set(null, new java.lang.ref.WeakReference<>(null));
        // Likewise animations a test left running: nineoldandroids would give new ones no frames.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /** Posts a form to the server as the app would (path like "user/login"); returns the envelope. */
    protected static JSONObject call(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }

    /** Logs a user in on the server (type 0 WeChat, 1 QQ); returns data: token and user. */
    protected static JSONObject login(int type, String pid) throws Exception {
        return call("user/login", "type", String.valueOf(type), "pid", pid).getJSONObject("data");
    }

    /** A user on the server as registration leaves one (login, then initUserInfo); returns data: token and user. */
    protected static JSONObject registered(int type, String pid, String qrcode) throws Exception {
        String token = login(type, pid).getString("token");
        return call("user/initUserInfo", "token", token, "sex", "1", "age", "20", "nick", pid, "QRCode", qrcode,
                "imgUrl", "").getJSONObject("data").fluentPut("token", token);
    }

    /** Puts the user of data {token, user} into the app's session, as a login does; returns data. */
    protected static JSONObject saveSession(JSONObject data) {
        com.allaren.dinosaur.storage.UserSession.saveToken(data.getString("token"));
        com.allaren.dinosaur.storage.UserSession.saveUser(data.getObject("user", com.allaren.dinosaur.model.entity.User.class));
        return data;
    }

    /** Runs the main looper (and its clock) until the condition holds, background threads included. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        // generous: the first request in a fresh Robolectric sandbox can take seconds on a slow machine
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Whether a text view under the activity's window shows the text (TopToast adds its view there). */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether the view tree (a toast on the screen included) shows the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** A PNG with a QR code for the text, where a picker would leave it. */
    protected static Uri qrImage(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** Installs WeChat the way the opensdk checks it: package info with WeChat's signature and SDK level. */
    protected static void installWeChat() throws Exception {
        java.lang.reflect.Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }
}
