/*
 * Drives UserCardActivity under Robolectric against the test server from ServerTestBase, both for
 * the user's own card and for another user's card. The own card is reached by clicking the drawer
 * button in MainActivity and rebuilding the started intent from a Parcel, so its User extra is
 * unparcelled as it would be between activities. Another user's card is opened directly with a
 * User built from the server's JSON. drawnQr is the shared wait point: every check on the QR image
 * goes through it, so none reads the drawable before the card has set it. The last test checks
 * BitmapUtils.captureView scaling on a hand-laid-out view, with no activity involved.
 */
package com.allaren.dinosaur.ui.other;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.common.BitmapUtils;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.qrcode.QrCodes;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.MainActivity;
import com.allaren.dinosaur.ui.common.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCardTest extends ServerTestBase {

    /**
     * Robolectric's application for the running test, used to build intents and to grant
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private UserCardActivity open(JSONObject user) {
        // The card is given a User entity, not raw JSON, under the extra "user"; fastjson maps the
        // server's fields onto User by name.
        Intent intent = new Intent(app, UserCardActivity.class).putExtra("user", user.toJavaObject(User.class));
        // setup drives the activity through creation and resume, and the focus change is delivered
        // as well, so work the card starts on first focus has begun before the test inspects it.
        return Robolectric.buildActivity(UserCardActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** The QR code drawn on the card, once there is one. */
    private static Drawable drawnQr(UserCardActivity card) throws Exception {
        ImageView view = card.getView(R.id.iv_qrcode);
        // The drawable is read only once it is non-null, because the QR image can be set after
        // setup returns.
        until(() -> view.getDrawable() != null);
        return view.getDrawable();
    }

    /** The own card, as Main's drawer opens it. */
    private static UserCardActivity openOwnCard(MainActivity main) {
        main.getView(R.id.btn_self_card).performClick();
        // handed over as Android does it: a parcelled copy of the intent
        Parcel parcel = Parcel.obtain();
        // Writing the intent out and reading it back gives a separate Intent whose extras must be
        // unparcelled again, so the User extra has to survive real parcelling.
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        // Reading must restart at position 0; otherwise createFromParcel would start where writing
        // ended and find nothing.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Sets the class loader used when the extras are unparcelled, so the User parcelable in
        // them can be resolved.
        intent.setExtrasClassLoader(User.class.getClassLoader());
        return Robolectric.buildActivity(UserCardActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /**
     * The own card's menu button reads str_change; answering its picker with a new QR image must
     * update the server record, the drawn QR, the toast and the session user.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changingOwnQrCodeChangesItOnServerAndCard() throws Exception {
        // The session user's JSON is kept so its id can be matched against the server's records
        // later.
        JSONObject me = saveSession(registered(0, "card-me", "https://u.wechat.com/old")).getJSONObject("user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCardActivity card = openOwnCard(main);
        assertEquals(card.getString(R.string.str_change), ((TextView) card.getView(R.id.btn_menu)).getText().toString());
        Drawable old = drawnQr(card);

        card.getView(R.id.btn_menu).performClick();
        String code = "https://qm.qq.com/cgi-bin/qm/qr?k=new";
        // The activity the menu button started for a result is answered with RESULT_OK and an
        // image that encodes the new qm.qq.com link.
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(qrImage(code)));

        until(() -> server.getUsers().stream().anyMatch(u -> u.getString("id").equals(me.getString("id")) && code.equals(u.getString("qrcode"))));
        // Comparing references to the old drawable shows the card drew a new QR image, not merely
        // that one is present.
        until(() -> drawnQr(card) != old && shows(card.getWindow().getDecorView(), card.getString(R.string.toast_qrcode_success)));
        assertEquals(code, UserSession.getUser().getQrcode());
        // opened again from the same Main, the card shows the new code and its type
        UserCardActivity again = openOwnCard(main);
        // Decoding the drawn bitmap checks what the code holds, not just that a drawable exists.
        assertEquals(code, QrCodes.decodeBitmap(((BitmapDrawable) drawnQr(again)).getBitmap()).getText());
        assertTrue(shows(again, again.getString(R.string.card_hint_qq)));
    }

    /**
     * On another user's card the submit button reads str_save, saving writes exactly one non-empty
     * dinosaur_ file, the menu opens WebActivity, and opening a second card finishes this one.
     */
    @Test
    public void savingAnotherUsersCardWritesImage() throws Exception {
        saveSession(registered(0, "card-viewer", "https://u.wechat.com/viewer"));
        String token = login(1, "card-other").getString("token");
        // A second account logs in with its own token and gets a profile through initUserInfo; the
        // user JSON returned is what the card is opened with.
        JSONObject other = call("user/initUserInfo", "token", token, "sex", "2", "age", "30", "nick", "Other",
                "QRCode", "https://qm.qq.com/other", "imgUrl", "").getJSONObject("data").getJSONObject("user");
        // The write permission is granted first, so the save click does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserCardActivity card = open(other);
        assertEquals(card.getString(R.string.str_save), ((TextView) card.getView(R.id.btn_submit)).getText().toString());
        drawnQr(card);

        card.getView(R.id.btn_submit).performClick();
        // The walk starts at the parent of the external storage directory, so the file is found in
        // whichever subfolder it lands; only non-empty files whose names start with dinosaur_
        // count.
        List<File> saved = Files.walk(Environment.getExternalStorageDirectory().getParentFile().toPath()).map(p -> p.toFile())
                .filter(f -> f.getName().startsWith("dinosaur_") && f.length() > 0).collect(Collectors.toList());
        assertEquals(1, saved.size());
        assertTrue(shows(card.getWindow().getDecorView(), card.getString(R.string.photo_save_success)));

        card.getView(R.id.btn_menu).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        // A new card opened while this one is live must leave this one finishing.
        open(other);
        assertTrue(card.isFinishing());
    }

    /**
     * NATIVE graphics mode makes the views really draw, so pixel colors can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewCapturedAtHalfSizeKeepsTheWholeView() {
        FrameLayout view = new FrameLayout(app);
        view.setBackgroundColor(Color.RED);
        View corner = new View(app);
        corner.setBackgroundColor(Color.BLUE);
        view.addView(corner, new FrameLayout.LayoutParams(100, 100, Gravity.BOTTOM | Gravity.END));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);

        // A 200x200 red view with a blue 100x100 square in its bottom-right corner, captured at
        // factor 2, must give 100 pixels across: (25,25) maps to view point (50,50), which is red,
        // and (75,75) maps to (150,150), inside the blue square that spans 100 to 200.
        Bitmap half = BitmapUtils.captureView(view, 2);
        assertEquals(100, half.getWidth());
        assertEquals(Color.RED, half.getPixel(25, 25));
        assertEquals(Color.BLUE, half.getPixel(75, 75));
    }
}
