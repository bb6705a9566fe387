/*
 * Declares the login screen's contract: a view with no methods of its own, and a presenter that
 * loads IP info, logs in with a QQ or WeChat openId and access token, opens main and checks for
 * updates.
 */
package com.allaren.dinosaur.ui.reg;

import android.content.Context;

import com.allaren.base.BasePresenter;
import com.allaren.base.BaseView;
import com.allaren.base.activity.BaseActivity;

public class LoginContract
{
    interface LoginView extends BaseView<LoginPresenter>
    {
    }

    interface LoginPresenter extends BasePresenter<LoginView>
    {

        void loadIpInfo(Context context);

        void loginQq(BaseActivity activity, String openId, String accessToken);

        void loginWx(BaseActivity activity, String openId, String accessToken);

        void goToMain(BaseActivity activity);

        void checkUpdate(BaseActivity activity);

    }
}
