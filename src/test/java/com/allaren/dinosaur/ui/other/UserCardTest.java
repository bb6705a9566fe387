package com.allaren.dinosaur.ui.other;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.common.WebActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCardTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private UserCardActivity open(JSONObject user) {
        Intent intent = new Intent(app, UserCardActivity.class).putExtra("user", user.toJavaObject(User.class));
        return Robolectric.buildActivity(UserCardActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** The QR code drawn on the card, once there is one. */
    private static Drawable drawnQr(UserCardActivity card) throws Exception {
        ImageView view = card.getView(R.id.iv_qrcode);
        until(() -> view.getDrawable() != null);
        return view.getDrawable();
    }

    @Test
    public void changingOwnQrCodeChangesItOnServerAndCard() throws Exception {
        JSONObject me = DrawerTest.sessionUser("card-me", "https://u.wechat.com/old").getJSONObject("user");
        UserCardActivity card = open(me);
        assertEquals(card.getString(R.string.str_change), ((TextView) card.getView(R.id.btn_menu)).getText().toString());
        Drawable old = drawnQr(card);

        card.getView(R.id.btn_menu).performClick();
        String code = "https://qm.qq.com/cgi-bin/qm/qr?k=new";
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        File picked = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(image, "png", picked);
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        until(() -> server.getUsers().stream().anyMatch(u -> u.getString("id").equals(me.getString("id")) && code.equals(u.getString("qrcode"))));
        until(() -> drawnQr(card) != old && DrawerTest.shows(card.getWindow().getDecorView(), card.getString(R.string.toast_qrcode_success)));
        assertEquals(code, UserSession.getUser().getQrcode());
    }

    @Test
    public void savingAnotherUsersCardWritesImage() throws Exception {
        DrawerTest.sessionUser("card-viewer", "https://u.wechat.com/viewer");
        String token = login(1, "card-other").getString("token");
        JSONObject other = call("user/initUserInfo", "token", token, "sex", "2", "age", "30", "nick", "Other",
                "QRCode", "https://qm.qq.com/other", "imgUrl", "").getJSONObject("data").getJSONObject("user");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserCardActivity card = open(other);
        assertEquals(card.getString(R.string.str_save), ((TextView) card.getView(R.id.btn_submit)).getText().toString());
        drawnQr(card);

        card.getView(R.id.btn_submit).performClick();
        List<File> saved = Files.walk(Environment.getExternalStorageDirectory().getParentFile().toPath()).map(p -> p.toFile())
                .filter(f -> f.getName().startsWith("dinosaur_") && f.length() > 0).collect(Collectors.toList());
        assertEquals(1, saved.size());
        assertTrue(DrawerTest.shows(card.getWindow().getDecorView(), card.getString(R.string.photo_save_success)));

        card.getView(R.id.btn_menu).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        open(other);
        assertTrue(card.isFinishing());
    }
}
