/*
 * Robolectric tests showing that a request carrying a session the server rejects ends on
 * LoginActivity with a matching toast. expectLogin saves a token and user, opens
 * ReceiverCardActivity so that its list request goes out, and captures the LoginActivity intent.
 * It then checks that the list screen finishes, the session is cleared, and the login screen shows
 * the given string. The two tests differ only in the token: one the server never issued, and one
 * revoked by a second login of the same account.
 */
package com.allaren.dinosaur.ui.common;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.other.ReceiverCardActivity;
import com.allaren.dinosaur.ui.reg.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest extends ServerTestBase {

    /** Opens the received-cards list with this session; its request meets the server's answer. */
    private void expectLogin(String token, JSONObject user, int toast) throws Exception {
        UserSession.saveToken(token);
        UserSession.saveUser(user.toJavaObject(User.class));
        ReceiverCardActivity cards = Robolectric.buildActivity(ReceiverCardActivity.class).setup().windowFocusChanged(true).get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps it from the
        // same pass that finds it.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(cards.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        // LoginActivity is built from the captured intent, and the toast is looked for in its
        // window.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        String text = RuntimeEnvironment.getApplication().getString(toast);
        until(() -> shows(login, text));
    }

    @Test
    public void notLoggedInAnswerEndsOnLogin() throws Exception {
        // This login only creates the account. Its real token is not used; one the server never
        // issued replaces it.
        JSONObject me = login(1, "session-unknown");
        expectLogin("token-the-server-never-issued", me.getJSONObject("user"), R.string.toast_not_login);
    }

    @Test
    public void loginInvalidAnswerShowsItsToast() throws Exception {
        JSONObject first = login(1, "session-twice");
        login(1, "session-twice");    // the same account logs in elsewhere: the first token is revoked
        expectLogin(first.getString("token"), first.getJSONObject("user"), R.string.toast_login_invalid);
    }
}
