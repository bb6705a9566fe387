/*
 * Keeps one push provider behind a singleton and forwards start, stop and state calls to it. The
 * chosen PushType is cached in a field and persisted under the PushManager preferences, and
 * initProvider rebuilds the provider from it. When a provider reports a push id,
 * onStartPushSuccess stores it and binds it on the server, and a failed bind runs
 * clearPushId(true) to undo both.
 */
package com.allaren.dinosaur.component.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allaren.base.tools.Logger;
import com.allaren.base.tools.PrefsUtils;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.common.DeviceUtils;
import com.allaren.dinosaur.network.DeviceApi;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;
import com.allaren.dinosaur.storage.UserSession;

public final class PushManager extends PushService {

    private static PushManager instance;

    /**
     * The stored id is always removed locally; the server unbind runs only when asked and a
     * non-empty session token exists.
     */
    public static void clearPushId(boolean removeOnServer) {
        Logger.logFormat("clearPushId: unbind:%s", removeOnServer);
        if (removeOnServer) {
            String token = UserSession.getToken();
            if (!TextUtils.isEmpty(token)) {
                DeviceApi.unbindDevice(token, new ToastSubscriber<Void>(App.appContext));
            }
        }
        PrefsUtils.remove("PushManager", "pushID");
    }

    private PushService provider;
    private PushType pushType;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                    // With no provider yet getPushType returns UNKNOWN rather than null, so a new
                    // instance always goes on to initProvider.
                    if (instance.getPushType() != null) {
                        instance.initProvider();
                    }
                }
            }
        }
        return instance;
    }

    private void initProvider() {
        PushType clientType = getSavedPushType();
        if (clientType == null) {
            Logger.log("控制器类型为空");
            return;
        }

        // The old provider is stopped only when its type differs from the saved one; a new
        // provider is built from the factory either way.
        if (provider != null && provider.getPushType() != clientType) {
            provider.stopPush(App.appContext);
        }

        provider = PushServiceFactory.create(clientType);
        Logger.log("当前选择推送服务类型:" + provider.getPushType());
    }

    @Override
    public final PushType getPushType() {
        if (provider == null) {
            return PushType.UNKNOWN;
        }
        return provider.getPushType();
    }

    @Override
    public final void stopPush(Context context) {
        context = DeviceUtils.getSafeContext(context);

        // Without a provider this call does nothing.
        if (provider != null) {
            provider.stopPush(context);
            Log.i("push", "pushmanager endPush " + provider.getPushType());
        }
    }

    @Override
    public final void startPush(Context context, String appId) {
        context = DeviceUtils.getSafeContext(context);

        if (provider != null) {
            provider.startPush(context, appId);
            Log.i("push", "pushmanager startPush " + provider.getPushType());
        }
    }

    @Override
    public void setState(PushType pushType, PushState state) {
        provider.setState(pushType, state);
    }

    public synchronized final void onStartPushSuccess(PushType pushType, String pushId) {
        Logger.logFormat("startPushSuccess: pushID(%s)", pushId);
        // An empty push id is ignored and nothing is stored or bound.
        if (TextUtils.isEmpty(pushId))
            return;

        PrefsUtils.getString("PushManager", "pushID", null);

        // The id is stored before the server bind is confirmed; the onError path removes it again.
        PrefsUtils.putString("PushManager", "pushID", pushId);
        DeviceApi.bindDevice(pushId, getPushType().getCode(), new ToastSubscriber<Void>(App.appContext) {

            @Override
            public void onNext(Void aVoid) {
                super.onNext(aVoid);
                Logger.log("====bindDevice onNext");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                clearPushId(true);
                Logger.log("====bindDevice onError");
            }
        });

    }

    public void switchPushType(PushType pushType, boolean pushOnNow) {
        if (pushType == null) {
            return;
        }
        // Choosing the current type again changes nothing stored and only starts push when
        // pushOnNow is set.
        if (this.pushType == pushType) {
            if (pushOnNow) {
                startPush(App.appContext, UserSession.getUserId());
            }
            return;
        }

        // The field is set before initProvider, which reads it back through getSavedPushType; the
        // stored code lets a later process restore the same type.
        this.pushType = pushType;
        PrefsUtils.putInt("PushManager", "pushType", pushType.getCode());

        initProvider();//可能更换，重新生成

        if (pushOnNow && !isStarted()) {
            startPush(App.appContext, UserSession.getUserId());
        }

    }

    @Override
    public PushState getState() {
        return provider.getState();
    }

    public PushType getSavedPushType() {
        // Preferences are read only while the field is null; a missing entry gives -1, which
        // fromCode maps to UNKNOWN.
        if (pushType == null) {
            this.pushType = PushType.fromCode(PrefsUtils.getInt("PushManager", "pushType", -1));
        }
        return pushType;
    }

    public final boolean isStarted() {
        // True only when a provider exists and its state is START.
        return provider != null && provider.getState() == PushState.START;
    }
}
