/*
 * Robolectric tests that drive the app's UserApi and push code against the test server whose
 * address the dinosaur.server property names. They check both sides: what the app keeps
 * (UserSession, started activities, RxBus events) and what the server recorded. Each test starts
 * from loginNewUser or a live activity and then waits with until(), because answers arrive off the
 * main thread. The push test binds a device through PushManager, has the server push a JSON
 * message, and expects it back from RxBus as a MatchEvent.
 */
package com.allaren.dinosaur.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.component.push.PushService;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.event.MatchEvent;
import com.allaren.dinosaur.model.response.UserResponse;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.other.SplashActivity;
import com.allaren.dinosaur.ui.reg.LoginActivity;
import com.allaren.dinosaur.ui.video.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's API calls and push delivery through the dinosaur.server setting and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest extends ServerTestBase {

    /**
     * Logs in with login type 1 and the given open id. The subscriber gets the application
     * context, since no screen is open.
     */
    private void loginNewUser(String openId) throws Exception {
        UserApi.login(1, openId, new ToastSubscriber<UserResponse>(RuntimeEnvironment.getApplication()));
        // Waits until the session is saved; the caller's reads of UserSession would otherwise find
        // no user yet.
        until(UserSession::isLoggedIn);
    }

    @Test
    public void newUserLoginSavesSessionAndLaterCallsCarryToken() throws Exception {
        loginNewUser("qq-new-user");
        // The last entry of server.getUsers() is taken as the account this login just created.
        JSONObject onServer = server.getUsers().get(server.getUsers().size() - 1);
        assertEquals(onServer.getString("id"), UserSession.getUserId());
        // A fresh account has no QR code yet.
        assertFalse(UserSession.hasQrCode());

        // This second call relies on the saved token. The wait on age 25 checks the local session
        // update, and the next line checks the server's copy.
        UserApi.updateSexAndAge(new User().setSex(1).setAge(25), new ToastSubscriber<UserResponse>(RuntimeEnvironment.getApplication()));
        until(() -> UserSession.getUser().getAge() == 25);
        assertEquals(25, (int) server.getUsers().get(server.getUsers().size() - 1).getInteger("age"));
        assertEquals(1, UserSession.getUser().getSex());
    }

    @Test
    public void callWithoutSessionGoesToLoginWithNotLoggedInToast() throws Exception {
        // SplashActivity only serves as a live screen for the ToastSubscriber. The test saves no
        // session, so the call gets the not-logged-in answer.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UserApi.updateSexAndAge(new User(), new ToastSubscriber<UserResponse>(screen));
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Tested as a bit mask, since other flags may be set as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
        String text = screen.getString(R.string.toast_not_login);
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText appends to the list on each pass, so the loop ends once any view in
        // the window shows the toast text.
        until(() -> {
            screen.getWindow().getDecorView().findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS); // the toast slides out, its animation ends
    }

    @Test
    public void serverPushReachesHandlerAsMatchEvent() throws Exception {
        loginNewUser("qq-push-user");
        // Stopping first makes switchPushType register afresh, so the push id is bound on this
        // server. The wait on getDevice confirms the binding arrived.
        PushManager.getInstance().stopPush(RuntimeEnvironment.getApplication());
        PushManager.getInstance().switchPushType(PushService.PushType.MI_PUSH, true);
        until(() -> server.getDevice(UserSession.getUserId()) != null);

        AtomicReference<MatchEvent> received = new AtomicReference<>();
        // Subscribing before server.push means the event cannot be missed; received keeps only the
        // latest event.
        Subscription subscription = RxBus.getInstance().ofType(MatchEvent.class).subscribe(received::set);
        JSONObject partner = new JSONObject().fluentPut("id", "20001").fluentPut("nick", "partner");
        // A message of type 1 with a user and a deviceId is what the assertions below expect to
        // come out as a MatchEvent. The push call's boolean result must be true.
        assertTrue(server.push(UserSession.getUserId(),
                new JSONObject().fluentPut("type", 1).fluentPut("user", partner).fluentPut("deviceId", "device-20001")));
        until(() -> received.get() != null);
        subscription.unsubscribe();

        assertEquals("20001", received.get().getUser().getId());
        assertEquals("device-20001", received.get().getDeviceId());
        // Push is stopped again so the registration ends with this test.
        PushManager.getInstance().stopPush(RuntimeEnvironment.getApplication());
    }
}
