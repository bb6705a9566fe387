/*
 * Robolectric tests of the match flow in MainActivity, with MainTestBase supplying a session user
 * and a partner driven through the server API. Each test moves Main through startMain,
 * matchPartner or startCall, then acts through buttons, the partner's API calls or connectivity
 * changes. It checks the views, the manager() state, the presenter logs and what the server stored
 * or pushed to the partner. Several tests end with the partner asking for a match again and wait
 * for a type 1 push naming the session user, which shows Main is searching again.
 */
package com.allaren.dinosaur.ui;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.model.event.MatchEvent;
import com.allaren.dinosaur.ui.video.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchTest extends MainTestBase {

    /**
     * Reads and consumes the partner's queued pushes. True if any of them is a type 1 push naming
     * the session user.
     */
    private boolean pushedMatchWithMe() throws Exception {
        return partnerPushes().stream().anyMatch(m -> m.getIntValue("type") == 1 && me.equals(m.getJSONObject("user").getString("id")));
    }

    @Test
    public void firstStartAsksForPermissionsWithoutADenialToastAndSearchesOnceGranted() throws Exception {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        // The permissions are denied up front so Main must ask for them when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        startMain();
        // Android answers the second request, made while the first is pending, at once and empty
        main.onRequestPermissionsResult(1002, new String[0], new int[0]);
        // Gives any toast from the empty result 300 ms to appear before checking that the
        // phone-denial text is absent.
        idle(300);
        assertFalse(shows(main, main.getString(R.string.permission_reject_phone)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // new int[3] holds three zeros, the value of PERMISSION_GRANTED, so request 1001 reports
        // all three as granted and a search should follow.
        main.onRequestPermissionsResult(1001, asked, new int[3]);
        until(() -> logs.contains("匹配请求 200"));
    }

    @Test
    public void matchedUsersAnswerAndTheCallShows() throws Exception {
        startCall();
        // The partner's device joins the same channel: made from both ids and both bound device ids.
        assertTrue(logs.contains("房间号：" + CallPresenter.combineHashes(partnerId + "partner-device",
                me + server.getDevice(me).getString("deviceId"))));
        // During a call the match layout is gone and the left drawer is locked closed.
        assertEquals(View.GONE, main.getView(R.id.layout_match).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) main.getView(R.id.layout_drawer)).getDrawerLockMode(Gravity.LEFT));
        // A statCallTimes stat from the session user must reach the server.
        until(() -> server.getStats().stream().anyMatch(s -> "statCallTimes".equals(s.getString("type")) && me.equals(s.getString("uid"))));
    }

    @Test
    public void hangingUpReportsTheCallDurationAndSearchesAgain() throws Exception {
        startCall();
        // 15 s of main-looper time is the call's length, so the reported duration must be at least
        // 15.
        idle(15000);
        assertEquals(View.VISIBLE, main.getView(R.id.btn_close_call).getVisibility());
        main.getView(R.id.btn_close_call).performClick();
        // Hanging up brings the match layout back at once.
        assertEquals(View.VISIBLE, main.getView(R.id.layout_match).getVisibility());
        until(() -> server.getStats().stream().anyMatch(s -> "statCallDuration".equals(s.getString("type")) && s.getIntValue("duration") >= 15));
        // The partner asks for a match again. A new type 1 push naming the session user shows Main
        // is searching once more.
        call("match/requestVideoMatch", "token", partnerToken);
        until(this::pushedMatchWithMe);
    }

    @Test
    public void partnersRefusalEndsTheMatchAndANewSearchStarts() throws Exception {
        matchPartner();
        // Drains the first match push so that pushedMatchWithMe later sees only the rematch.
        partnerPushes();
        // The partner refuses through the API. Main must drop the partner and hide the answer
        // button.
        call("match/refuseVideoMatch", "token", partnerToken, "toUid", me);
        until(() -> manager().getPartner() == null && main.getView(R.id.btn_answer_match).getVisibility() == View.GONE);
        call("match/requestVideoMatch", "token", partnerToken);
        until(this::pushedMatchWithMe);
    }

    @Test
    public void rejectingSendsTheRefusalToThePartner() throws Exception {
        matchPartner();
        main.getView(R.id.btn_reject_match).performClick();
        assertEquals(View.GONE, main.getView(R.id.btn_reject_match).getVisibility());
        // A type 4 push naming the session user is the refusal as the partner receives it.
        until(() -> partnerPushes().stream().anyMatch(m -> m.getIntValue("type") == 4 && me.equals(m.getJSONObject("user").getString("id"))));
    }

    @Test
    public void aMatchPushFromSomeoneElseChangesNothing() throws Exception {
        matchPartner();
        List<MatchEvent> seen = new ArrayList<>();
        // The subscription only proves the stray push was delivered as a MatchEvent. The checks
        // after it show that Main kept its partner and its answer button.
        Subscription watching = RxBus.getInstance().ofType(MatchEvent.class).subscribe(seen::add);
        JSONObject other = login(0, "other" + System.nanoTime()).getJSONObject("user");
        server.push(me, new JSONObject().fluentPut("type", 1).fluentPut("user", other).fluentPut("deviceId", "other-device"));
        until(() -> !seen.isEmpty());
        watching.unsubscribe();
        assertEquals(partnerId, manager().getPartner().getId());
        assertEquals(View.VISIBLE, main.getView(R.id.btn_answer_match).getVisibility());
    }

    @Test
    public void anUnansweredMatchTimesOutIntoANewSearch() throws Exception {
        matchPartner();
        partnerPushes();
        // 6000 ms pass with no answer, and the match must expire with the partner cleared.
        idle(6000);
        assertEquals(null, manager().getPartner());
        assertEquals(View.GONE, main.getView(R.id.btn_answer_match).getVisibility());
        call("match/requestVideoMatch", "token", partnerToken);
        until(this::pushedMatchWithMe);
    }

    @Test
    public void losingTheNetworkShowsTheDialogUntilItIsBack() throws Exception {
        startMain();
        setMobile(false);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        setMobile(true);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Updates the shadow ConnectivityManager's mobile entry and its active network, which is null
     * when disconnected. It then broadcasts CONNECTIVITY_ACTION so that registered receivers read
     * the new state.
     */
    private void setMobile(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
