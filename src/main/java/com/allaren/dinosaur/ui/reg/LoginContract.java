package com.allaren.dinosaur.ui.reg;

import android.content.Context;

import com.allaren.dinosaur.ui.reg.Presenter;
import com.allaren.base.activity.AbstractActivity;

public class LoginContract
{
    /**
     * Methods the login screen calls on its presenter. Each login method takes the openId and
     * accessToken from a successful authorization result.
     */
    interface LoginView extends Presenter<Object>
    {

        void initSdk(Context context);

        void loginQQ(AbstractActivity activity, String openId, String accessToken);

        void loginWeChat(AbstractActivity activity, String openId, String accessToken);

        void redirectToMain(AbstractActivity activity);

        void checkLogin(AbstractActivity activity);

    }
}
