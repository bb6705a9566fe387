/*
 * Tests sharing against the stub server. openMain registers a fresh user, saves its session and
 * opens MainActivity's share panel; the tests then press share buttons or call ShareBuilder and
 * SinaShare directly. Installed apps are faked through Robolectric's package manager, and
 * started() pops the next activity the application started, so each share is checked through the
 * intent it sent. Other cases cover a missing app, no network, a thumbnail compression and the
 * timing of the panel's closing animation.
 */
package com.allaren.dinosaur.component.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.common.BitmapUtils;
import com.allaren.dinosaur.component.share.other.SinaActivity;
import com.allaren.dinosaur.component.share.platform.SinaShare;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.network.api.NetworkManager;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.MainActivity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServerTestBase {

    /**
     * The page a share links to, as the app's NetworkManager resolves it against its server.
     */
    private static String page() {
        return NetworkManager.getInstance().resolveUrl("m/index.html");
    }

    /**
     * Takes the next started activity off the application's queue; returns null when none is
     * pending.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Main with a registered user "Dino", its share panel opened, no started activity pending. */
    private MainActivity openMain() throws Exception {
        // Login type 1 with a nanoTime-based id, so each test gets a new user on the class-wide
        // server.
        JSONObject me = login(1, "share-" + System.nanoTime());
        JSONObject user = call("user/initUserInfo", "token", me.getString("token"), "sex", "1", "age", "20",
                "nick", "Dino", "QRCode", "https://u.wechat.com/me", "imgUrl", "").getJSONObject("data").getJSONObject("user");
        UserSession.saveToken(me.getString("token"));
        UserSession.saveUser(user.toJavaObject(User.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the panel may start activities; the loop below drains them so that started()
        // afterwards sees only a share's intent.
        main.findViewById(R.id.btn_share).performClick();
        while (started() != null) ;
        return main;
    }

    @Test
    public void weChatGetsWebPageForChosenScene() throws Exception {
        installWeChat();
        MainActivity main = openMain();

        // This button shares to the WeChat timeline scene, as the assertion below checks.
        main.findViewById(R.id.btn_share_wxc).performClick();
        Intent intent = started();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // Rebuilds the request from the intent's extras, the way WeChat would read it.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(intent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(page(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.title.startsWith("Dino在恐龙APP"));
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void weChatMissingShowsToast() throws Exception {
        // WeChat is not installed here, so no activity starts and a toast is shown instead.
        MainActivity main = openMain();

        main.findViewById(R.id.btn_share_wx).performClick();
        assertNull(started());
        assertTrue(shows(main, "你还没有安装微信"));
    }

    @Test
    public void qqGetsBundleWithTitleSummaryAndUrl() throws Exception {
        // Registering QQ's agent activity lets the QQ share start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity"));
        MainActivity main = openMain();

        main.findViewById(R.id.btn_share_qq).performClick();
        Bundle params = started().getBundleExtra("key_params");
        assertTrue(params.getString("title").startsWith("Dino在恐龙APP"));
        assertTrue(params.getString("summary").startsWith("恐龙APP是一款视频交友软件"));
        assertEquals(page(), params.getString("targetUrl"));
    }

    @Test
    public void weiboAnswerReachesListener() throws Exception {
        // Weibo is faked with a package, a version code and a composer activity that accepts the
        // SDK's action.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.versionCode = 10351;
        ComponentName share = new ComponentName(weibo.packageName, "com.sina.weibo.ComposerDispatchActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder got = new StringBuilder();
        new ShareBuilder(activity).setPlatform(SharePlatform.SINA).setTitle("T").setSummary("S").setUrl(page())
                .setListener(new ShareListener() {
                    public void onSuccess(SharePlatform platform) { got.append("ok ").append(platform); }
                    public void onError(SharePlatform platform, Throwable e) { got.append("error"); }
                    public void onCancel(SharePlatform platform) { got.append("cancel"); }
                }).share();
        assertEquals("com.sina.weibo", started().getPackage());

        // Weibo answers through the app's activity for its answer action.
        Intent answer = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .setPackage(activity.getPackageName()).putExtra("_weibo_resp_errcode", 0);
        // The answer Weibo would send, error code 0 aimed at this app's package, must resolve to
        // SinaActivity.
        assertEquals(SinaActivity.class.getName(),
                activity.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        // SinaActivity delivers the answer to the listener and finishes straight away.
        assertTrue(Robolectric.buildActivity(SinaActivity.class, answer).setup().get().isFinishing());
        assertEquals("ok SINA", got.toString());
    }

    @Test
    public void smsOpensSmsAppWithText() {
        // SMS needs no session or installed app.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareBuilder(activity).setPlatform(SharePlatform.SMS).setTitle("T").setSummary("S").setUrl(page()).share();
        Intent intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:", intent.getDataString());
        // The body is the title, a space and the summary, then the URL with nothing between them.
        assertEquals("T S" + page(), intent.getStringExtra("sms_body"));
    }

    @Test
    public void noNetworkSharesNothing() throws Exception {
        installWeChat();
        MainActivity main = openMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The share treats a null active network as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        main.findViewById(R.id.btn_share_wx).performClick();
        assertNull(started());
        assertTrue(shows(main, "网络连接不可用！"));
    }

    @Test
    public void narrowThumbnailComesBackUsable() {
        // Copying with false gives an immutable 100 by 50 bitmap; the test expects the returned
        // bitmap not to be recycled and the file to be non-empty.
        Bitmap narrow = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.jpg");
        Bitmap thumb = BitmapUtils.compressToFile(narrow, file.getPath(), 300);
        assertFalse(thumb.isRecycled());
        assertTrue(file.length() > 0);
    }

    @Test
    public void weiboMissingSendsTheShareOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SinaShare sina = new SinaShare(activity);
        Field field = SinaShare.class.getDeclaredField("weiboApi");
        field.setAccessible(true);
        IWeiboShareAPI api = (IWeiboShareAPI) field.get(sina);
        List<String> sent = new ArrayList<>();
        // The real API is wrapped in a proxy that logs the request class of each sendRequest call
        // and passes every call on to it.
        field.set(sina, Proxy.newProxyInstance(IWeiboShareAPI.class.getClassLoader(), new Class<?>[]{IWeiboShareAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendRequest")) sent.add(args[1].getClass().getSimpleName());
                    return method.invoke(api, args);
                }));
        // Weibo is not installed in this test, yet exactly one multi-message request must be sent.
        sina.share(new ShareBuilder(activity).setPlatform(SharePlatform.SINA).setTitle("T").setSummary("S").setUrl(page()), sina);
        assertEquals(Collections.singletonList("SendMultiMessageToWeiboRequest"), sent);
    }

    @Test
    public void panelClosesOnceItsLastButtonHasGone() throws Exception {
        MainActivity main = openMain();
        View panel = main.findViewById(R.id.layout_share_menu);
        // One second lets the panel's opening animation finish first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the first button has gone after 400 ms of the animation clock, the last one goes at 550 ms
        int[] at450 = new int[1];
        // The probe runs on the same animation clock as the closing animation; ending at 450 ms,
        // it samples the panel between the first button's exit and the last's.
        ValueAnimator probe = ValueAnimator.ofFloat(0, 1).setDuration(450);
        probe.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) { at450[0] = panel.getVisibility(); }
        });
        main.findViewById(R.id.btn_share).performClick();
        probe.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, at450[0]);
        // After the full second the panel has closed.
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }
}
