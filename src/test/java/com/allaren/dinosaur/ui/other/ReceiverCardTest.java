/*
 * Robolectric tests of ReceiverCardActivity's received-card list against the server: paging,
 * opening, deleting, pull-to-refresh, and the empty and error states read from CommonStatusView.
 * The @Before method saves a registered session user. sendCard creates another user, gives it a QQ
 * card through user/initUserInfo and sends that card to the session user, so each call adds one
 * card on the server. The tests wait for status 0 when cards are shown, 2 for an empty list and 3
 * after a failed load.
 */
package com.allaren.dinosaur.ui.other;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.allaren.base.widget.CommonStatusView;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.allaren.dinosaur.model.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverCardTest extends ServerTestBase {

    private String me;

    @Before
    public void session() throws Exception {
        // nanoTime makes the open id unique to each test.
        me = saveSession(registered(0, "list" + System.nanoTime(), "https://u.wechat.com/list")).getJSONObject("user").getString("id");
    }

    /** Another user with a QQ card sends it to the session user. */
    private void sendCard(String nick) throws Exception {
        // The suffix goes only on the login id, so the nick stays exactly as passed and the checks
        // can match it.
        String token = login(1, nick + System.nanoTime()).getString("token");
        call("user/initUserInfo", "token", token, "sex", "2", "age", "30", "nick", nick, "QRCode", "https://qm.qq.com/" + nick, "imgUrl", "");
        call("card/sendCard", "token", token, "toUid", me);
    }

    private ReceiverCardActivity open() {
        return Robolectric.buildActivity(ReceiverCardActivity.class).setup().windowFocusChanged(true).get();
    }

    private static int status(ReceiverCardActivity list) {
        return ((CommonStatusView) list.findViewById(R.id.state_view)).getViewStatus();
    }

    @Test
    public void listLoadsMoreOpensRefreshesAndDeletes() throws Exception {
        for (int i = 0; i < 23; i++)
            sendCard("S" + i);
        ReceiverCardActivity list = open();
        // 23 cards are sent and the first page holds 20, newest first, so S22 is at index 0.
        until(() -> list.cards.size() == 20 && status(list) == 0);
        assertEquals("S22", list.cards.get(0).getNick());

        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Scrolling far past the end loads the next page with the remaining 3 cards. A second
        // scroll then shows the no-more footer text.
        recycler.scrollBy(0, 100000);
        until(() -> list.cards.size() == 23);
        recycler.scrollBy(0, 100000);
        until(() -> shows(recycler, "没有更多名片了"));
        // S0, the first card sent, ends up last.
        assertEquals("S0", list.cards.get(22).getNick());

        recycler.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 holds the first card (S22) and position 0 holds another row, so this click
        // opens S22.
        View first = recycler.getLayoutManager().findViewByPosition(1);
        first.performClick();
        Intent card = shadowOf(list).getNextStartedActivity();
        // card_type 2 marks a received card.
        assertEquals(2, card.getIntExtra("card_type", -1));
        assertEquals("S22", card.<User>getParcelableExtra("user").getNick());

        // The long press and confirm must remove the card from both the list and the server,
        // taking 23 cards to 22.
        first.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        until(() -> list.cards.size() == 22 && server.getCards().size() == 22);
        assertTrue(list.cards.stream().noneMatch(u -> u.getNick().equals("S22")));

        sendCard("Late");
        long now = SystemClock.uptimeMillis();
        View pull = list.findViewById(R.id.swipe_refresh);
        // A drag from y 100 to 700 in 30-pixel steps makes the swipe layout refresh. The reload
        // returns page one again, with Late first and 20 entries.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 700; y += 30)
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 700, 0));
        until(() -> "Late".equals(list.cards.get(0).getNick()) && list.cards.size() == 20);
    }

    @Test
    public void emptyListShowsEmptyState() throws Exception {
        ReceiverCardActivity list = open();
        until(() -> status(list) == 2);
        assertTrue(shows(list.getWindow().getDecorView(), "一张卡片也没有"));
    }

    @Test
    public void failedLoadShowsErrorState() throws Exception {
        // With no server on loopback port 1, the list request fails.
        System.setProperty("dinosaur.server", "http://127.0.0.1:1");
        try {
            ReceiverCardActivity list = open();
            until(() -> status(list) == 3);
            assertTrue(shows(list.getWindow().getDecorView(), "网络错误"));
        } finally {
            // Restored in finally so later tests reach the server again.
            System.setProperty("dinosaur.server", server.getBaseUrl());
        }
    }
}
