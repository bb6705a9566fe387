package com.allaren.dinosaur.ui;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.component.push.PushService;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.storage.UserSession;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static org.robolectric.Shadows.shadowOf;

/**
 * Main with a session user whose push is bound on the stand-in server, and a partner played
 * through the server's API (its own token and push id) and, in a call, through the RTC handler.
 */
abstract class MainTestBase extends ServerTestBase {

    ActivityController<MainActivity> controller;
    MainActivity main;
    String me;
    String partnerToken;
    String partnerId;
    /** What the match presenter logs. */
    final List<String> logs = new ArrayList<>();

    @Before
    public void setUpUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject session = login(1, "me" + System.nanoTime());
        UserSession.saveToken(session.getString("token"));
        UserSession.saveUser(session.getObject("user", User.class));
        me = UserSession.getUserId();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // As the splash screen does for a logged-in user; stopped first, so the push id is bound on this server.
        PushManager.getInstance().stopPush(app);
        PushManager.getInstance().switchPushType(PushService.PushType.MI_PUSH, true);
        until(() -> server.getDevice(me) != null);

        JSONObject partner = login(0, "partner" + System.nanoTime());
        partnerToken = partner.getString("token");
        partnerId = partner.getJSONObject("user").getString("id");
        call("push/bindDevice", "token", partnerToken, "deviceId", "partner-device", "deviceType", "1",
                "pushId", "push-" + partnerId, "pushChannel", "0");
    }

    @After
    public void closeMain() {
        if (controller != null) controller.pause().stop().destroy();
        // Push delivery ends with this class's server.
        PushManager.getInstance().stopPush(RuntimeEnvironment.getApplication());
    }

    /** Main with its preview; its first search has gone out (the second one comes 200 ms later). */
    void startMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class);
        main = controller.get();
        manager().logger = logs::add;
        controller.setup();
        idle(300);
        until(() -> logs.stream().filter("正在请求匹配接口"::equals).count() == logs.stream().filter("匹配请求 200"::equals).count());
    }

    /** Main started and matched with the partner by the server: the answer button shows. */
    void matchPartner() throws Exception {
        startMain();
        call("match/requestVideoMatch", "token", partnerToken);
        until(() -> main.getView(R.id.btn_answer_match).getVisibility() == View.VISIBLE);
    }

    /** Matched, answered, and the partner's device joins and sends its first frame. */
    void startCall() throws Exception {
        matchPartner();
        main.getView(R.id.btn_answer_match).performClick();
        until(() -> manager().isInChannel());
        peer().onUserJoined(42, 0);
        peer().onFirstRemoteVideoDecoded(42, 100, 100, 0);
        until(() -> main.getView(R.id.layout_calling).getVisibility() == View.VISIBLE);
    }

    /** What the server pushed to the partner's push id since the last look (waits up to 200 ms for one). */
    List<JSONObject> partnerPushes() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        try (Scanner s = new Scanner(new URL(server.getBaseUrl() + "/push/poll?wait=200&regId=push-" + partnerId).openStream(), "UTF-8")) {
            for (String text : JSON.parseArray(s.useDelimiter("\\A").next(), String.class)) {
                list.add(JSON.parseObject(text));
            }
        }
        return list;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    MatchManager manager() throws Exception {
        Field presenter = com.allaren.base.presenter.PresenterActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return (MatchManager) presenter.get(main);
    }

    /** The RTC stand-in's event handler, through which the partner's device is played. */
    static IRtcEngineEventHandler peer() throws Exception {
        Field instance = RtcEngine.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field handler = RtcEngine.class.getDeclaredField("handler");
        handler.setAccessible(true);
        return (IRtcEngineEventHandler) handler.get(instance.get(null));
    }
}
