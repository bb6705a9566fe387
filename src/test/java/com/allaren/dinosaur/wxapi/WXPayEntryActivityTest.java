/*
 * Robolectric test that a WeChat pay answer, sent through the opensdk message channel, reaches the
 * static PayCallback registered on WXPayEntryActivity and that the activity then finishes. The
 * answer is built as an intent, read back from the shadow application and used to launch the
 * activity.
 */
package com.allaren.dinosaur.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void payAnswerReachesCallbackAndCloses() {
        StringBuilder got = new StringBuilder();
        // Registered before the activity is built, because the answer is handled during setup();
        // each branch writes its own word plus the prepay id, so the string shows which branch
        // ran.
        WXPayEntryActivity.setCallback(new WXPayEntryActivity.PayCallback() {
            public void onSuccess(String prepayId) { got.append("ok ").append(prepayId); }
            public void onError(String prepayId) { got.append("error ").append(prepayId); }
            public void onCancel(String prepayId) { got.append("cancel ").append(prepayId); }
        });

        // WeChat answers through the opensdk's own channel: the pay response, its token and checksum.
        PayResp resp = new PayResp();
        // User cancel is chosen so the expected text is "cancel wx201612170001", as the assertion
        // checks.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = "wx201612170001";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Under Robolectric send() starts no real activity; the intent it passed to startActivity
        // is taken from the shadow application and reused below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // setup() runs the create, start and resume steps, so the intent is handled before the
        // assertions run.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        assertEquals("cancel wx201612170001", got.toString());
        assertTrue(entry.isFinishing());
    }
}
