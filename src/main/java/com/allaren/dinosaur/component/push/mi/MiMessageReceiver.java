/*
 * Receives Xiaomi push SDK callbacks and turns the useful ones into app actions through the
 * PushManager and PushMessageHandler singletons. A successful register command result marks
 * MI_PUSH as started, but only while MI_PUSH is the active push type and a user is logged in. It
 * then hands the first command argument to PushManager.onStartPushSuccess. Pass-through messages
 * are forwarded as raw content to PushMessageHandler under the same push-type and login gates.
 * Register results, notification arrivals and clicks are only logged, and each log line carries
 * currentTime().
 */
package com.allaren.dinosaur.component.push.mi;

import android.annotation.SuppressLint;
import android.content.Context;

import com.allaren.base.tools.Logger;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.component.push.PushMessageHandler;
import com.allaren.dinosaur.component.push.PushService;
import com.allaren.dinosaur.storage.UserSession;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {

    @SuppressLint("SimpleDateFormat")
    private static String currentTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * Set only by a successful register result in onReceiveRegisterResult, to the first command
     * argument; a failed result leaves it unchanged.
     */
    private String regId;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Null when the SDK gives no arguments or an empty list, so regId can become null even on
        // success.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
                log = "Register push success.";
            } else {
                log = "Register push fail";
            }
        } else {
            // For commands other than register, the SDK's reason text is logged instead of a
            // success or failure word.
            log = message.getReason();
        }
        Logger.debug("push:%s  小米推送", "xiaomiPush onReceiveRegisterResult:" + log + "   " + currentTime() + "    " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Results that arrive while another push type is active are logged and otherwise ignored,
        // so they cannot change MI_PUSH state.
        if (PushManager.getInstance().getPushType() != PushService.PushType.MI_PUSH) {
            Logger.debug("push:%s  小米推送", "xiaomiPush onCommandResult:" + message.toString());
            return;
        }

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            // State becomes START only when message.getResultCode() is zero and a user is logged in. Otherwise
            // the state is left as it was.
            if (message.getResultCode() == 0L && UserSession.isLoggedIn()) {
                PushManager.getInstance().setState(PushService.PushType.MI_PUSH, PushService.PushState.START);
                // The first command argument is handed over as is, so it is null when the result
                // carried no arguments.
                PushManager.getInstance().onStartPushSuccess(PushService.PushType.MI_PUSH, cmdArg1);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Logger.debug("push:%s  小米推送", "xiaomiPush onNotificationMessageArrived:" + miPushMessage.toString() + "   " + currentTime());
        if (PushManager.getInstance().getPushType() != PushService.PushType.MI_PUSH) {
            return;
        }

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Logger.debug("push:%s  小米推送", "xiaomiPush onNotificationMessageClicked:" + miPushMessage.toString() + "  " + currentTime());
        if (PushManager.getInstance().getPushType() != PushService.PushType.MI_PUSH) {
            return;
        }

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.debug("push:%s  小米推送", "xiaomiPush onReceivePassThroughMessage:" + message.toString() + "  " + currentTime());
        // All three checks must pass: MI_PUSH active, non-null content and a logged-in user. Any
        // failure drops the message after it has been logged.
        if (PushManager.getInstance().getPushType() != PushService.PushType.MI_PUSH
                || message.getContent() == null
                || !UserSession.isLoggedIn()) {
            return;
        }

        String content = message.getContent();
        PushMessageHandler.getInstance().onPushReceived(content);
    }
}
