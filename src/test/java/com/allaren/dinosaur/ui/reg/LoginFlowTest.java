/*
 * Tests the launcher, login, third-party authorize and update-dialog flows under Robolectric
 * against the test server. Static helpers chain the way a test moves through the app:
 * launchToLogin opens the launcher and then the login screen it starts, authorize clicks a login
 * button and opens the screen that click starts, and answer waits for that screen to finish and
 * hands its result back to the login screen. started takes the application's next started intent
 * off Robolectric's queue, so each call consumes one entry and calls must follow the order in
 * which the app starts screens. QQ is made present by registering its agent activity with the
 * package manager, and WeChat through installWeChat from the base class. The server and
 * UserSession carry state between steps, so tests set up the session or server data before opening
 * the first screen.
 */
package com.allaren.dinosaur.ui.reg;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.response.UserResponse;
import com.allaren.dinosaur.network.api.NetworkManager;
import com.allaren.dinosaur.network.mapper.ResponseMapper;
import com.allaren.dinosaur.network.model.Response;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.toast.TopToast;
import com.allaren.dinosaur.ui.MainActivity;
import com.allaren.dinosaur.ui.common.WebActivity;
import com.allaren.dinosaur.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends ServerTestBase {

    @After
    public void letAnimationsEnd() {
        // the login screen's fade-in and toasts end, so no nineoldandroids animation outlives the test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The server is shared across tests, so an update offer set by one test is reset here to
        // version 1, with no notes and not forced.
        server.setUpdate("1", null, false);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity the intent names, as the system would, up to its first window focus. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class is looked up from the intent's component name, so the intent must be
        // explicit; the unchecked cast to T is only tested when the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Window focus is delivered too, as in the card tests, so work started on first focus has
        // begun.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** The next activity the app starts. */
    static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took; each poll removes an
        // entry from the queue, so the non-null one must be stored when it is found.
        until(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs the launcher screen and returns the login screen it opens. */
    static LoginActivity launchToLogin() throws Exception {
        // The launcher intent comes from the package manager, so the test enters through whichever
        // activity the app declares as its launcher.
        open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent login = started();
        assertScreen(LoginActivity.class, login);
        return open(login);
    }

    /** Taps a login button and starts the authorize screen it asks for. */
    static Activity authorize(LoginActivity login, int button) throws Exception {
        login.findViewById(button).performClick();
        // The click must start an activity; started waits for it and open builds it.
        return open(started());
    }

    /** Hands the finished authorize screen's result back to the login screen. */
    static void answer(LoginActivity login, Activity auth) throws Exception {
        // Waits until the authorize screen has called finish, then delivers its result code and
        // data against its own intent, which is the intent the login screen started it with.
        until(auth::isFinishing);
        shadowOf(login).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
    }

    static void installQQ() {
        // Adds an activity in the QQ package to the package manager, so a lookup of that component
        // resolves.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity"));
    }

    @Test
    public void splashOpensLoginWithoutSessionAndMainWithQrCode() throws Exception {
        Intent front = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // a relaunch that only brought the task to the front stops there
        assertTrue(open(front.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).isFinishing());
        // Two seconds of looper time let any delayed start run before checking that nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app()).getNextStartedActivity());
        launchToLogin();

        // With a saved session whose user carries a QQ QR link, a fresh launch must go to Main
        // instead of Login.
        saveSession(registered(1, "splash-qq", "https://qm.qq.com/cgi-bin/qm/qr?k=splash-qq"));
        open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        assertScreen(MainActivity.class, started());
    }

    @Test
    public void qqLoginOfNewUserEndsOnRegAgeWithQqProfile() throws Exception {
        installQQ();
        LoginActivity login = launchToLogin();
        Activity qq = authorize(login, R.id.btn_qq);
        // The QQ authorize screen itself starts an activity in the QQ package; that request is
        // answered with an openid and an access token.
        Intent ask = started();
        assertEquals("com.tencent.mobileqq", ask.getComponent().getPackageName());
        shadowOf(qq).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("openid", "qq-new").putExtra("access_token", "qq-token"));
        answer(login, qq);

        Intent reg = started();
        assertScreen(RegAgeActivity.class, reg);
        User user = reg.getParcelableExtra("user");
        // The server's profile for the same openid and token is the reference for nick, avatar,
        // sex and age.
        JSONObject profile = call("user/get_user_info", "openid", "qq-new", "access_token", "qq-token");
        assertEquals(profile.getString("nickname"), user.getNick());
        assertEquals(profile.getString("figureurl_qq_2"), user.getImgUrl());
        // A gender of "男" maps to sex 0, and any other value to 1.
        assertEquals("男".equals(profile.getString("gender")) ? 0 : 1, user.getSex());
        // Age is the current year minus the profile's year: a year 30 below the current one gives
        // age 30.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - profile.getIntValue("year"), user.getAge());
        // The session already holds the new user's id while registration is still to come.
        assertEquals(user.getId(), UserSession.getUserId());
    }

    /** Logs in from the launcher by WeChat, playing WeChat's answer with the given code. */
    static void loginByWeChat(String code) throws Exception {
        installWeChat();
        LoginActivity login = launchToLogin();
        Activity wx = authorize(login, R.id.btn_wx);
        // The WeChat authorize screen starts an activity in the WeChat package before any answer
        // arrives.
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());

        // WeChat's reply is played by calling onResp on WXEntryActivity with an auth response that
        // carries the given code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        WXEntryActivity entry = open(new Intent(app(), WXEntryActivity.class));
        entry.onResp(resp);
        // The entry screen closes itself once it has passed the response on.
        assertTrue(entry.isFinishing());
        answer(login, wx);
    }

    @Test
    public void wxLoginOfKnownUserEndsOnMainWithPushBound() throws Exception {
        // The openid the server derives from this code is registered first, so the login finds an
        // existing user.
        String openId = call("sns/oauth2/access_token", "grant_type", "authorization_code", "code", "wx-code").getString("openid");
        String uid = registered(0, openId, "https://qm.qq.com/cgi-bin/qm/qr?k=" + openId).getJSONObject("user").getString("id");
        loginByWeChat("wx-code");

        assertScreen(MainActivity.class, started());
        assertEquals(uid, UserSession.getUserId());
        // Waits until the server holds a device record for the user, which shows the push binding
        // reached it.
        until(() -> server.getDevice(uid) != null);
    }

    @Test
    public void wxLoginOfNewUserEndsOnRegAgeWithWxProfile() throws Exception {
        // An unknown code yields a new user, so the flow goes on to registration.
        loginByWeChat("wx-new");

        Intent reg = started();
        assertScreen(RegAgeActivity.class, reg);
        User user = reg.getParcelableExtra("user");
        // The new user's profile from WeChat must be on the intent: a nick starting "微信用户" and an
        // avatar URL ending in .png.
        assertTrue(user.getNick().startsWith("微信用户"));
        assertTrue(user.getImgUrl().endsWith(".png"));
    }

    @Test
    public void cancelledOrFailedAuthorizationStaysOnLogin() throws Exception {
        LoginActivity login = launchToLogin();
        // no QQ on this phone: its authorize screen fails at once
        Activity missing = authorize(login, R.id.btn_qq);
        answer(login, missing);
        // The failed screen returns RESULT_KEY_STATUS -1; the default of 0 tells a missing extra
        // apart from the failure.
        assertEquals(-1, shadowOf(missing).getResultIntent().getIntExtra("RESULT_KEY_STATUS", 0));
        installQQ();
        Activity qq = authorize(login, R.id.btn_qq);
        // The request the QQ screen sent is answered with RESULT_CANCELED and no data.
        shadowOf(qq).receiveResult(started(), Activity.RESULT_CANCELED, null);
        answer(login, qq);
        // no WeChat on this phone: its authorize screen fails at once
        answer(login, authorize(login, R.id.btn_wx));

        // After a failure, a cancel and a second failure, two seconds of looper time pass; then
        // nothing must have been started, the login screen must be open, and no one logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void loginAnswerWithoutUserClearsStoredOne() {
        // A user is stored first, so that clearing it can be seen.
        UserSession.saveUser(JSON.parseObject("{\"id\":\"10001\",\"qrcode\":\"q\"}", User.class));
        // The answer has code 200 and a token but no user object.
        Response<UserResponse> answer = JSON.parseObject("{\"code\":200,\"data\":{\"token\":\"t2\"}}",
                new TypeReference<Response<UserResponse>>() {}.getType());
        // The answer is run through the mapper and then the save action, as a login answer would
        // be: the token is kept, the stored user is dropped, and the session reads as logged out.
        NetworkManager.createUserInfoSaveAction().call(new ResponseMapper<UserResponse>().call(answer));
        assertEquals("t2", UserSession.getToken());
        assertNull(UserSession.getUser());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void loginScreenPlacesUserOffersUpdateAndAgreement() throws Exception {
        saveSession(login(1, "screen-qq"));
        server.place("127.0.0.1", "中国", "广东", "深圳");
        // the app reads its version name without dots: 1.0.0 is 100
        server.setUpdate("1.0.1", "新功能", false);
        LoginActivity login = launchToLogin();
        until(() -> "深圳".equals(UserSession.getCity()));

        // The update dialog for version 1.0.1 appears on its own; because the update is not
        // forced, its ignore button is visible and closes the dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View ignore = ShadowDialog.getLatestDialog().findViewById(R.id.btn_ignore);
        assertEquals(View.VISIBLE, ignore.getVisibility());
        ignore.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        login.findViewById(R.id.btn_agreement).performClick();
        Intent web = started();
        assertScreen(WebActivity.class, web);
        WebView page = open(web).findViewById(R.id.web_view);
        // The agreement button opens WebActivity on the bundled agreement page.
        assertEquals("file:///android_asset/html/agreement.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void forcedUpdateCannotBeLeft() throws Exception {
        // A forced update to 1.0.2 hides the ignore button, and confirm starts an ACTION_VIEW
        // intent while the dialog stays open.
        server.setUpdate("1.0.2", null, true);
        launchToLogin();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_ignore).getVisibility());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    /** The background color of the toast that shows the text. */
    static int toastColor(Activity activity, String text) {
        // Starts at the decor view and at each level moves to a child whose subtree shows the
        // text, the last such child winning, until it reaches a TextView with exactly that text;
        // if no child matches, view becomes null and the next loop check throws
        // NullPointerException.
        View view = activity.getWindow().getDecorView();
        while (!(view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            View next = null;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) next = ((ViewGroup) view).getChildAt(i);
            view = next;
        }
        while (!(view.getBackground() instanceof ColorDrawable)) view = (View) view.getParent();
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void authorizeScreenLeftByBackOrTapEndsTheWait() throws Exception {
        LoginActivity login = launchToLogin();
        installQQ();
        Activity qq = authorize(login, R.id.btn_qq);
        // While the authorize screen is up, the login screen shows a loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Pressing Back on the authorize screen finishes it, and the loading dialog must close
        // once its result comes back.
        qq.onBackPressed();
        answer(login, qq);
        assertFalse(loading.isShowing());

        Activity tapped = authorize(login, R.id.btn_qq);
        // After three seconds, a tap on the authorize screen's root view also ends the wait, and
        // it must show the "取消登陆" toast in TopToast's normal color.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((ViewGroup) tapped.findViewById(android.R.id.content)).getChildAt(0).performClick();
        answer(login, tapped);
        assertFalse(loading.isShowing());
        until(() -> shows(tapped, "取消登陆"));
        assertEquals(TopToast.normalColor, toastColor(tapped, "取消登陆"));
    }

    @Test
    public void loadingClosesWithItsScreen() throws Exception {
        // The login screen is created without the launcher and without a focus change.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.btn_qq).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the login screen while loading is shown must close the dialog, with no
        // authorize result ever delivered.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}
