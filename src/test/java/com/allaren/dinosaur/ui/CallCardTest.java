/*
 * Robolectric tests on MainTestBase that cover what happens around a call: cards exchanged with
 * the partner, a report filed through the report dialog, and the online time sent by
 * OnlineTimeStat. The partner's side is checked through partnerPushes and through the server's
 * stored reports and stats. The last test points dinosaur.server at a closed port so the upload
 * fails. It then restores the address and checks that a new OnlineTimeStat sends the cached span.
 */
package com.allaren.dinosaur.ui;

import android.app.Dialog;
import android.widget.ListView;

import com.allaren.base.data.cache.CacheManager;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.component.stat.OnlineTimeStat;
import com.allaren.dinosaur.model.entity.OnLineBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallCardTest extends MainTestBase {

    /**
     * True when the server holds a stat of this type from the session user with a duration of at
     * least the given value, not exactly that value. For example, after idle(3000) a test asks for
     * a duration of at least 3.
     */
    private boolean reported(String type, int duration) {
        return server.getStats().stream().anyMatch(s -> type.equals(s.getString("type")) && me.equals(s.getString("uid"))
                && s.getIntValue("duration") >= duration);
    }

    @Test
    public void cardsGoBothWaysInACall() throws Exception {
        startCall();
        // Drains the pushes already queued for the partner, so the wait below sees only newer
        // ones.
        partnerPushes();
        main.getView(R.id.btn_send_card).performClick();
        // The send button disables itself right after the click, before any answer.
        assertEquals(false, main.getView(R.id.btn_send_card).isEnabled());
        // A type 2 push naming the session user is the card as the partner receives it.
        until(() -> partnerPushes().stream().anyMatch(m -> m.getIntValue("type") == 2 && me.equals(m.getJSONObject("user").getString("id"))));

        // The partner sends its card back through the API. The receiver-card view is then tagged
        // with the partner's id.
        call("card/sendCard", "token", partnerToken, "toUid", me);
        until(() -> partnerId.equals(main.getView(R.id.view_receiver_card).getTag()));
    }

    @Test
    public void aReportIsHeldByTheServer() throws Exception {
        startCall();
        main.getView(R.id.btn_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Item 1 of the report list must reach the server as a report holding both user ids and
        // that item's reason string.
        shadowOf((ListView) dialog.findViewById(R.id.list_view)).performItemClick(1);
        until(() -> server.getReports().stream().anyMatch(r -> me.equals(r.getString("uid")) && partnerId.equals(r.getString("id"))
                && "骚扰谩骂".equals(r.getString("reason"))));
    }

    @Test
    public void theOnlineSpanIsReportedWhenMainGoesToTheBackground() throws Exception {
        startMain();
        idle(3000);
        // Pausing and stopping takes Main to the background, which must send the online span.
        controller.pause().stop();
        until(() -> reported("statOnlineDuration", 3));
        controller.destroy();
        // Clearing controller keeps closeMain from tearing down an already destroyed activity.
        controller = null;
    }

    @Test
    public void aFailedOnlineReportIsKeptAndResentByTheNextStat() throws Exception {
        // The stat is used on its own here, without Main.
        OnlineTimeStat stat = new OnlineTimeStat();
        stat.start();
        idle(2000);
        String live = System.getProperty("dinosaur.server");
        // The socket binds a free port and closes at the end of the block, so nothing listens at
        // the address and the upload cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("dinosaur.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        stat.stop();
        // The failed span is kept in CacheManager under stat.statKey; its appearance shows the
        // failure path ran.
        until(() -> CacheManager.getInstance().load(stat.statKey, OnLineBean.class) != null);
        System.setProperty("dinosaur.server", live);

        // With the live address restored, a new stat takes the cached entry. The cache is empty
        // right after construction, and the server later gets a duration of at least 2 from the
        // 2000 ms span.
        new OnlineTimeStat();
        assertNull(CacheManager.getInstance().load(stat.statKey, OnLineBean.class));
        until(() -> reported("statOnlineDuration", 2));
    }
}
