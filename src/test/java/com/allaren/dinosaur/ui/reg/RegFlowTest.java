package com.allaren.dinosaur.ui.reg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.MainActivity;
import com.allaren.dinosaur.ui.other.GuideActivity;
import com.allaren.dinosaur.ui.other.UserCardActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RegFlowTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs a new WeChat user in as the login screen leaves them: session set, profile from WeChat. */
    private User newUser(String pid) throws Exception {
        JSONObject data = login(0, pid);
        UserSession.saveToken(data.getString("token"));
        User user = JSON.parseObject(data.getString("user"), User.class);
        UserSession.saveUser(user);
        user = UserSession.getUser();
        user.setNick("nick-" + pid);
        user.setImgUrl(server.getBaseUrl() + "/avatar/" + pid + ".png");
        return user;
    }

    /** Waits for the next screen the app starts, checks it and creates it. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** A PNG with a QR code for the text, where a picker would leave it. */
    private Uri qrImage(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File file = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    @Test
    public void newUserRegistersToMain() throws Exception {
        User user = newUser("reg-new");
        RegAgeActivity age = Robolectric.buildActivity(RegAgeActivity.class,
                new Intent(app, RegAgeActivity.class).putExtra("user", user)).setup().get();
        age.findViewById(R.id.btn_submit).performClick();

        RegSexActivity sex = next(RegSexActivity.class);
        sex.findViewById(R.id.iv_woman).performClick();

        RegQrCodeActivity qr = next(RegQrCodeActivity.class);
        qr.findViewById(R.id.btn_select).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String code = "https://u.wechat.com/EAbCdEfGh";
        shadowOf(qr).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(qrImage(code)));

        UserCardActivity card = next(UserCardActivity.class);
        card.findViewById(R.id.btn_submit).performClick();
        GuideActivity guide = next(GuideActivity.class);
        guide.onBackPressed();
        next(MainActivity.class);

        JSONObject saved = server.getUsers().get(server.getUsers().size() - 1);
        assertEquals(26, saved.getIntValue("age"));
        assertEquals(1, saved.getIntValue("sex"));
        assertEquals(code, saved.getString("qrcode"));
        until(() -> server.getDevice(saved.getString("id")) != null);
        assertNotNull(server.getDevice(saved.getString("id")).getString("pushId"));
    }
}
