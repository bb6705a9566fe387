// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is served by no registry).
// Login and share start the QQ app's activity for a result; the QQ app answers through the calling
// activity's onActivityResult, which hands the result to onActivityResultData: RESULT_OK gives
// onComplete a JSONObject of the result Intent's extras (openid, access_token for a login), an
// extra "key_error_code" gives onError, anything else onCancel. Without QQ installed (no activity
// resolves) the listener gets onError at once. The session lives in this instance.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    private static final int ERROR_NOT_INSTALLED = -6;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QQ_AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";

    /** Listener and instance waiting for QQ's answer, by request code. */
    private static final SparseArray<Object[]> pending = new SparseArray<>();

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return start(activity, "action_login", params, REQUEST_LOGIN, listener) ? 0 : -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "action_share", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "action_shareqzone", params, REQUEST_QZONE_SHARE, listener);
    }

    private boolean start(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        Intent intent = new Intent().setClassName(QQ_PACKAGE, QQ_AGENT_ACTIVITY);
        intent.putExtra("key_action", action);
        intent.putExtra("key_params", params);
        intent.putExtra("appid", appId);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
            }
            return false;
        }
        pending.put(requestCode, new Object[]{this, listener});
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Delivers QQ's answer to the given listener, or, when it is null, to the one given with the
     * request. Returns false when no request waits for this request code.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        Object[] request = pending.get(requestCode);
        if (request == null) {
            return false;
        }
        pending.remove(requestCode);
        Tencent tencent = (Tencent) request[0];
        if (listener == null) {
            listener = (IUiListener) request[1];
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || extras == null) {
            if (listener != null) listener.onCancel();
            return true;
        }
        if (extras.containsKey("key_error_code")) {
            if (listener != null) listener.onError(new UiError(extras.getInt("key_error_code"),
                    extras.getString("key_error_msg"), extras.getString("key_error_detail")));
            return true;
        }
        JSONObject response = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                response.put(key, JSONObject.wrap(extras.get(key)));
            }
        } catch (JSONException e) {
            if (listener != null) listener.onError(new UiError(-4, e.getMessage(), null));
            return true;
        }
        if (requestCode == REQUEST_LOGIN) {
            tencent.openId = response.optString("openid", null);
            tencent.accessToken = response.optString("access_token", null);
        }
        if (listener != null) listener.onComplete(response);
        return true;
    }
}
