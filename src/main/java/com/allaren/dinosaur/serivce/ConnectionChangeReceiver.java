/*
 * Turns each connectivity-change broadcast into a ToggleEvent on the RxBus, so subscribers learn
 * whether the phone has a usable network. It reads the mobile and Wi-Fi NetworkInfo from
 * ConnectivityManager, and it ignores other actions and null inputs.
 */
package com.allaren.dinosaur.serivce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allaren.base.tools.Logger;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.ui.video.RxBus;
import com.allaren.dinosaur.model.event.ToggleEvent;

/**
 * 接收手机网络状态广播
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Skips the broadcast until App.appContext is set, so no event is posted before the
        // application object exists.
        if (context == null || intent == null || App.appContext == null) {
            return;
        }

        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            ConnectivityManager connManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connManager != null) {
                NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // Online means the mobile or the Wi-Fi network reports connected. A missing
                // NetworkInfo counts as not connected, so a device without mobile data still
                // reports true while Wi-Fi is up.
                boolean connected = (mobNetInfo != null && mobNetInfo.isConnected()) ||
                        (wifiNetInfo != null && wifiNetInfo.isConnected());

                Logger.debug("========网络连接改变：" + connected);
                // An event is posted on every connectivity broadcast, even when the state has not
                // changed.
                RxBus.getInstance().post(new ToggleEvent(connected));
            }
        }
    }
}
