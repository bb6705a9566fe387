/*
 * Takes users through registration under Robolectric against the test server: age, sex, QR code,
 * card, guide and then Main, plus editing from Main's drawer and the cases where a picked image is
 * rejected. newUser and registered put a token and a user into UserSession as a finished login
 * would: newUser gives the user a nick and avatar only on the local object, while registered first
 * completes the profile on the server. next follows the app one screen at a time by taking the
 * next started intent, checking its class and building that activity, so steps must be taken in
 * the order the app starts screens. Results are checked both on screen and in the server's user
 * and device records. The whole class runs in LEGACY graphics mode.
 */
package com.allaren.dinosaur.ui.reg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allaren.base.tools.PrefsUtils;
import com.allaren.base.widget.LoopView;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.common.DeviceUtils;
import com.allaren.dinosaur.component.push.PushService;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.qrcode.QrCodes;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.MainActivity;
import com.allaren.dinosaur.ui.other.GuideActivity;
import com.allaren.dinosaur.ui.other.UserCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RegFlowTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs a new WeChat user in as the login screen leaves them: session set, profile from WeChat. */
    private User newUser(String pid) throws Exception {
        JSONObject data = login(0, pid);
        // The token is saved before the user, as the login screen leaves them.
        UserSession.saveToken(data.getString("token"));
        User user = JSON.parseObject(data.getString("user"), User.class);
        UserSession.saveUser(user);
        // The object read back from the session gets a nick and an avatar URL on the test server,
        // standing in for what WeChat would supply.
        user = UserSession.getUser();
        user.setNick("nick-" + pid);
        user.setImgUrl(server.getBaseUrl() + "/avatar/" + pid + ".png");
        return user;
    }

    /** Waits for the next screen the app starts, checks it and creates it. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        // Started intents with no component, such as implicit ones, are taken off the queue and
        // skipped, so only a named screen ends the wait.
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().windowFocusChanged(true).get();
    }

    private static JSONObject serverUser(String id) {
        // Throws NoSuchElementException if the server has no user with this id.
        return server.getUsers().stream().filter(u -> u.getString("id").equals(id)).findFirst().get();
    }

    /** Registers a user on the server with a WeChat QR code and puts them in the session. */
    private User registered(String pid, int sex, int age) throws Exception {
        String token = login(0, pid).getString("token");
        // The profile is completed on the server with sex, age, a WeChat QR link and a nick; the
        // session then holds the token and the user as the server returned it.
        JSONObject user = call("user/initUserInfo", "token", token, "sex", String.valueOf(sex), "age", String.valueOf(age),
                "QRCode", "https://weixin.qq.com/r/" + pid, "nick", "nick-" + pid).getJSONObject("data").getJSONObject("user");
        UserSession.saveToken(token);
        UserSession.saveUser(JSON.parseObject(user.toJSONString(), User.class));
        return UserSession.getUser();
    }

    /** Picks an image on a fresh QR code step of a new user; returns the step once the app has decided. */
    private RegQrCodeActivity pickOnQrStep(String pid, Uri image, int toast) throws Exception {
        User user = newUser(pid);
        RegQrCodeActivity qr = Robolectric.buildActivity(RegQrCodeActivity.class,
                new Intent(app, RegQrCodeActivity.class).putExtra("user", user)).setup().get();
        qr.findViewById(R.id.btn_select).performClick();
        // The picker request the select button started is answered with the given image, and the
        // method returns once the expected toast is on screen.
        shadowOf(qr).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));
        until(() -> shows(qr.getWindow().getDecorView(), app.getString(toast)));
        return qr;
    }

    @Test
    public void newUserRegistersToMain() throws Exception {
        User user = newUser("reg-new");
        RegAgeActivity age = Robolectric.buildActivity(RegAgeActivity.class,
                new Intent(app, RegAgeActivity.class).putExtra("user", user)).setup().get();
        // Submitting the age wheel at its default value of 26 moves on to the sex step.
        age.findViewById(R.id.btn_submit).performClick();

        RegSexActivity sex = next(RegSexActivity.class);
        // Picking woman stores sex 1, as the server record checked below shows.
        sex.findViewById(R.id.iv_woman).performClick();

        RegQrCodeActivity qr = next(RegQrCodeActivity.class);
        qr.findViewById(R.id.tv_hint).performClick();
        // The hint opens the tutorial page from the app's assets through the extra_url extra.
        assertEquals("file:///android_asset/html/tutorial_get_qrcode.html", shadowOf(app).getNextStartedActivity().getStringExtra("extra_url"));
        qr.findViewById(R.id.btn_select).performClick();
        // The select button starts a chooser that wraps an ACTION_GET_CONTENT request.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String code = "https://u.wechat.com/EAbCdEfGh";
        // The result is delivered against the chooser intent, with an image encoding a WeChat
        // link.
        shadowOf(qr).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(qrImage(code)));

        UserCardActivity card = next(UserCardActivity.class);
        ImageView qrView = card.findViewById(R.id.iv_qrcode);
        until(() -> qrView.getDrawable() != null);
        // The card must draw a QR code that decodes back to the same link.
        assertEquals(code, QrCodes.decodeBitmap(((BitmapDrawable) qrView.getDrawable()).getBitmap()).getText());
        card.findViewById(R.id.btn_submit).performClick();

        GuideActivity guide = next(GuideActivity.class);
        ShadowVideoView video = shadowOf((VideoView) guide.findViewById(R.id.video_view));
        // The guide plays a video from the app's own resources and starts it at once; its
        // completion leads on to Main.
        assertEquals("android.resource://" + app.getPackageName() + "/2131099648", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        MainActivity main = next(MainActivity.class);
        // Main's info line shows the chosen sex and the age 26.
        assertEquals("女  26岁", ((TextView) main.findViewById(R.id.tv_info)).getText().toString());

        JSONObject saved = serverUser(user.getId());
        // The server record must hold, in this order, age 26, sex 1, the QR link, the nick and the
        // avatar set by newUser.
        assertEquals("[26, 1, " + code + ", nick-reg-new, " + user.getImgUrl() + "]", Arrays.asList(saved.get("age"),
                saved.get("sex"), saved.get("qrcode"), saved.get("nick"), saved.get("imgUrl")).toString());
        until(() -> server.getDevice(user.getId()) != null);
        JSONObject device = server.getDevice(user.getId());
        assertEquals(DeviceUtils.getDeviceId(app), device.getString("deviceId"));
        // The device record carries this device's id, the push id kept in the PushManager prefs
        // and the MI_PUSH channel code.
        assertEquals(PrefsUtils.getString("PushManager", "pushID", null), device.getString("pushId"));
        assertEquals(PushService.PushType.MI_PUSH.getCode(), device.getIntValue("pushChannel"));
    }

    @Test
    public void editingFromTheDrawerChangesAgeAndSex() throws Exception {
        User user = registered("reg-edit", 0, 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_open_menu).performClick();
        main.findViewById(R.id.btn_edit).performClick();

        RegAgeActivity age = next(RegAgeActivity.class);
        // The age step opens with the wheel at the saved age of 30.
        assertEquals("30", ((LoopView) age.findViewById(R.id.lv_age)).getCurrentValue());
        ((LoopView) age.findViewById(R.id.lv_age)).setInitIndex(41);
        age.findViewById(R.id.btn_submit).performClick();
        RegSexActivity sex = next(RegSexActivity.class);
        sex.findViewById(R.id.iv_woman).performClick();

        main = next(MainActivity.class);
        // only the new Main is left: Back does not lead to the edit screens
        assertTrue(age.isFinishing() && sex.isFinishing());
        assertEquals("女  42岁", ((TextView) main.findViewById(R.id.tv_info)).getText().toString());
        JSONObject saved = serverUser(user.getId());
        assertEquals(42, saved.getIntValue("age"));
        assertEquals(1, saved.getIntValue("sex"));
        until(() -> server.getDevice(user.getId()) != null);
    }

    @Test
    public void imageWithoutQrCodeSavesNothing() throws Exception {
        // A plain 200x200 image holds no QR code, so picking it must bring up
        // toast_qrcode_nofount.
        BufferedImage blank = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        File file = new File(app.getCacheDir(), "blank.png");
        ImageIO.write(blank, "png", file);
        pickOnQrStep("reg-blank", Uri.fromFile(file), R.string.toast_qrcode_nofount);
        assertNoQrCodeSaved();
    }

    @Test
    public void qrCodeOfNeitherQqNorWeChatSavesNothing() throws Exception {
        // A valid QR code whose link is neither QQ nor WeChat must bring up toast_qrcode_error.
        pickOnQrStep("reg-other", qrImage("https://www.example.com/u/123"), R.string.toast_qrcode_error);
        assertNoQrCodeSaved();
    }

    private void assertNoQrCodeSaved() throws Exception {
        // One second of looper time lets any late upload or screen start happen before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(serverUser(UserSession.getUserId()).getString("qrcode"));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Having nothing started is accepted; only a start of the card screen counts as a failure.
        assertTrue(started == null || !UserCardActivity.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void ageWheelHandsOnTheValueItSettlesOn() throws Exception {
        RegAgeActivity age = Robolectric.buildActivity(RegAgeActivity.class,
                new Intent(app, RegAgeActivity.class).putExtra("user", newUser("reg-age"))).setup().get();
        LoopView wheel = age.findViewById(R.id.lv_age);
        // A slow drag up by 2.6 rows from 26, released without speed, settles three rows on.
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, app.getResources().getDisplayMetrics());
        long time = SystemClock.uptimeMillis();
        // The events are a second apart, and the release comes at the same point as the last move.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 50, 300 - 2.6F * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, 50, 300 - 2.6F * row, 0));
        // One second of looper time lets the wheel finish settling before submit.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        age.findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // 2.6 rows up from 26 settle three rows on, so the next screen receives age 29.
        assertEquals(29, ((User) next.getParcelableExtra("user")).getAge());
    }
}
