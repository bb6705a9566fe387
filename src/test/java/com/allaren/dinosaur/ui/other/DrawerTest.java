/*
 * One Robolectric test of MainActivity's drawer with a saved session. It checks the nick, info and
 * version lines, the version-check toast, the id-copy dialog behind five avatar taps, and the two
 * card buttons. It also checks that exit clears the session and unbinds the device on the server.
 * frame draws the decor view into a bitmap so the drawer's slide animation advances. started
 * formats the next started activity as its class name plus its card_type extra.
 */
package com.allaren.dinosaur.ui.other;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.MainActivity;
import com.allaren.dinosaur.ui.reg.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends ServerTestBase {

    /** Draws a frame of the window, which runs the drawer's slide. */
    private static boolean frame(View window) {
        // The bitmap is sized to the window, so the window must already be laid out with a nonzero
        // size for createBitmap to accept it.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always true, so it can lead the until condition and draw one frame on each poll.
        return true;
    }

    private static String started(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // -1 in the result means the intent has no card_type extra.
        return intent.getComponent().getClassName() + " " + intent.getIntExtra("card_type", -1);
    }

    @Test
    public void drawerShowsUserAndExitUnbindsDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        JSONObject me = saveSession(registered(0, "drawer-me", "https://u.wechat.com/me"));
        String uid = me.getJSONObject("user").getString("id");
        // The bound device gives exit something to unbind; the test ends when getDevice returns
        // null.
        call("push/bindDevice", "token", me.getString("token"), "deviceId", "d1", "deviceType", "1", "pushId", "p1", "pushChannel", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = main.getWindow().getDecorView();

        main.getView(R.id.btn_open_menu).performClick();
        DrawerLayout drawer = main.getView(R.id.layout_drawer);
        // frame runs before isDrawerOpen on each poll, so the slide advances until the drawer
        // reports open.
        until(() -> frame(window) && drawer.isDrawerOpen(Gravity.START));
        assertEquals("drawer-me", ((TextView) main.getView(R.id.tv_nick)).getText().toString());
        assertEquals("女  20岁", ((TextView) main.getView(R.id.tv_info)).getText().toString());
        assertEquals("版本 1.0.0", ((TextView) main.getView(R.id.tv_version)).getText().toString());

        main.getView(R.id.tv_version).performClick();
        until(() -> shows(window, main.getString(R.string.toast_version_update_no_new)));

        // Five avatar taps bring up the dialog whose confirm button copies the user id to the
        // clipboard.
        for (int i = 0; i < 5; i++)
            main.getView(R.id.iv_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        main.getView(R.id.btn_self_card).performClick();
        // The own-card button opens UserCardActivity with card_type 1. The received-cards button
        // sends no card_type.
        assertEquals(UserCardActivity.class.getName() + " 1", started(app));
        main.getView(R.id.btn_receiver_card).performClick();
        assertEquals(ReceiverCardActivity.class.getName() + " -1", started(app));

        // Exit opens login and clears the session at once; the unbinding reaches the server
        // afterwards.
        main.getView(R.id.btn_exit).performClick();
        assertEquals(LoginActivity.class.getName() + " -1", started(app));
        assertFalse(UserSession.isLoggedIn());
        until(() -> server.getDevice(uid) == null);
    }
}
