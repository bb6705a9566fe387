/*
 * Plugs Xiaomi push into PushService: startPush registers with the SDK, and stopPush unregisters
 * and marks MI_PUSH as UNSTART. START is not set here; MiMessageReceiver.onCommandResult sets it
 * after a successful register result.
 */
package com.allaren.dinosaur.component.push.mi;

import android.content.Context;

import com.allaren.base.util.Logger;
import com.allaren.dinosaur.component.push.PushService;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushProvider extends PushService {

    @Override
    protected PushType getPushType() {
        return PushType.MI_PUSH;
    }

    @Override
    protected void stopPush(Context context) {
        try {
            MiPushClient.unregisterPush(context);
        } catch (Exception e) {
            Logger.handleException(e);
            e.printStackTrace();
        }
        // Runs even when unregisterPush threw, because the catch only logs.
        setState(getPushType(), PushState.UNSTART);
    }

    @Override
    protected void startPush(Context context, String appId) {
        try {
            MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        } catch (Exception e) {
            Logger.handleException(e);
            e.printStackTrace();
        }
    }
}
