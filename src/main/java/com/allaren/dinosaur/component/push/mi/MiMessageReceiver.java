package com.allaren.dinosaur.component.push.mi;

import android.annotation.SuppressLint;
import android.content.Context;

import com.allaren.base.util.Logger;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.component.push.PushMessageHandler;
import com.allaren.dinosaur.component.push.PushService;
import com.allaren.dinosaur.storage.UserSession;
import com.xiaomi.mipush.sdk.c;
import com.xiaomi.mipush.sdk.d;
import com.xiaomi.mipush.sdk.f;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiMessageReceiver extends f {

    /**
     * A new SimpleDateFormat on each call means no instance is shared across callbacks.
     * SimpleDateFormat is not thread-safe.
     */
    @SuppressLint("SimpleDateFormat")
    private static String currentTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        String date = format.format(new Date());

        return date;
    }

    private String regId;

    @Override
    public void b(Context context, c message) {
        String command = message.a();
        List<String> arguments = message.b();
        // cmdArg1 is null when the argument list is null or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            if (message.c() == 0L) {
                regId = cmdArg1;
                log = "Register push success.";
            } else {
                log = "Register push fail";
            }
        } else {
            log = message.d();
        }
        Logger.debug("push:%s  小米推送", "xiaomiPush onReceiveRegisterResult:" + log + "   " + currentTime() + "    " + message.toString());
    }

    @Override
    public void a(Context context, c message) {
        // While another push type is active, command results are only logged and push state is
        // left alone.
        if (PushManager.getInstance().getPushType() != PushService.PushType.MI_PUSH) {
            Logger.debug("push:%s  小米推送", "xiaomiPush onCommandResult:" + message.toString());
            return;
        }

        String command = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // State becomes START only when message.c() is zero and a user is logged in. Otherwise
            // the state is left as it was.
            if (message.c() == 0L && UserSession.isLoggedIn()) {
                PushManager.getInstance().setState(PushService.PushType.MI_PUSH, PushService.PushState.START);
                PushManager.getInstance().onStartPushSuccess(PushService.PushType.MI_PUSH, cmdArg1);
            }
        }
    }

    @Override
    public void c(Context context, d miPushMessage) {
        Logger.debug("push:%s  小米推送", "xiaomiPush onNotificationMessageArrived:" + miPushMessage.toString() + "   " + currentTime());
        if (PushManager.getInstance().getPushType() != PushService.PushType.MI_PUSH) {
            return;
        }

    }

    @Override
    public void b(Context context, d miPushMessage) {
        Logger.debug("push:%s  小米推送", "xiaomiPush onNotificationMessageClicked:" + miPushMessage.toString() + "  " + currentTime());
        if (PushManager.getInstance().getPushType() != PushService.PushType.MI_PUSH) {
            return;
        }

    }

    @Override
    public void a(Context context, d message) {
        Logger.debug("push:%s  小米推送", "xiaomiPush onReceivePassThroughMessage:" + message.toString() + "  " + currentTime());
        // Content reaches PushMessageHandler only while MI_PUSH is the active type, the content is
        // non-null and a user is logged in.
        if (PushManager.getInstance().getPushType() != PushService.PushType.MI_PUSH
                || message.c() == null
                || !UserSession.isLoggedIn()) {
            return;
        }

        String content = message.c();
        PushMessageHandler.getInstance().onPushReceived(content);
    }
}
