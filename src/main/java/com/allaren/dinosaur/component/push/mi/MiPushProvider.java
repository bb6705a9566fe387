package com.allaren.dinosaur.component.push.mi;

import android.content.Context;

import com.allaren.base.util.error.ErrorHandler;
import com.allaren.dinosaur.component.push.PushService;
import com.xiaomi.mipush.sdk.b;

public class MiPushProvider extends PushService {

    @Override
    protected PushType getPushType() {
        return PushType.MI_PUSH;
    }

    @Override
    protected void stopPush(Context context) {
        try {
            b.g(context);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
            e.printStackTrace();
        }
        setState(getPushType(), PushState.UNSTART);
    }

    @Override
    protected void startPush(Context context, String arg) {
        try {
            b.a(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        } catch (Exception e) {
            ErrorHandler.handleException(e);
            e.printStackTrace();
        }
    }
}
