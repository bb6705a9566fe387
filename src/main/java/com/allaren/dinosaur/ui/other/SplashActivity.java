/*
 * Entry screen with no layout of its own. It updates the push type from the login state and stops
 * early when an existing task was only brought to the front. Otherwise it shows a blank view, and
 * 1200 ms after first focus it opens MainActivity if the session holds a QR code, or LoginActivity
 * if not. Either route then closes every other activity on the app's stack.
 */
package com.allaren.dinosaur.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.allaren.base.ActivityStack;
import com.allaren.base.util.TaskScheduler;
import com.allaren.dinosaur.base.BaseActivity;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.component.push.PushService;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.MainActivity;
import com.allaren.dinosaur.ui.reg.LoginActivity;

public class SplashActivity extends BaseActivity
{

    @Override
    protected int getLayoutId()
    {
        // No layout id is given; initView sets an empty View as the content instead.
        return -1;
    }

    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected boolean shouldCheckLogin()
    {
        return false;
    }

    @Override
    protected boolean canCreate()
    {
        PushManager.getInstance().switchPushType(PushService.PushType.MI_PUSH, UserSession.isLoggedIn());

        // do not continue when an existing task was only brought to the front
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        setContentView(new View(this));
    }

    @Override
    protected void onFirstFocus()
    {
        super.onFirstFocus();

        addSubscription(TaskScheduler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                navigateNext();
            }
        }, 1200));
    }

    final void navigateNext()
    {
        // The route depends on UserSession.hasQrCode alone; isLoggedIn is used only for the push
        // switch in canCreate.
        if (UserSession.hasQrCode())
        {
            navigateToMain();
        } else
        {
            navigateToLogin();
        }
    }

    @NonNull
    @Override
    protected String getActivityName()
    {
        return "splash";
    }

    private void navigateToMain()
    {
        Intent i = new Intent(currentActivity, MainActivity.class);
        currentActivity.startActivity(i);
        currentActivity.enterFadeZoom();

        ActivityStack.getInstance().finishOthers(MainActivity.class);
    }

    private void navigateToLogin()
    {
        Intent i = new Intent(currentActivity, LoginActivity.class);
        // SINGLE_TOP reuses a LoginActivity already at the top of the stack instead of creating a
        // second one.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        currentActivity.startActivity(i);
        currentActivity.enterFadeRight();

        ActivityStack.getInstance().finishOthers(LoginActivity.class);
    }
}
