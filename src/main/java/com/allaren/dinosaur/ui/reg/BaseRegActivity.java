/*
 * Base for the registration step screens, each of which needs a User passed in the "user" intent
 * extra. The login check is skipped, and navigateTo passes the user and the "modify" flag on to
 * the next step with a fade-right transition.
 */
package com.allaren.dinosaur.ui.reg;

import android.content.Intent;
import android.os.Bundle;

import com.allaren.base.BasePresenter;
import com.allaren.dinosaur.base.BaseActivity;
import com.allaren.dinosaur.model.entity.User;

public abstract class BaseRegActivity<PresenterType extends BasePresenter> extends BaseActivity<PresenterType>
{
    protected User user;

    /**
     * Marked final, so no step screen can turn the login check back on.
     */
    @Override
    protected final boolean shouldCheckLogin()
    {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {

    }

    @Override
    protected boolean canCreate()
    {
        // user is only read here, so it stays null until canCreate runs. Without the extra,
        // this returns false.
        user = getIntent().getParcelableExtra("user");
        if (user == null)
        {
            return false;
        }
        return true;
    }

    protected void navigateTo(Class<? extends BaseRegActivity> targetClass)
    {
        Intent intent = new Intent(currentActivity, targetClass);
        intent.putExtra("user", user);
        // The flag is read from this screen's intent and defaults to false, so a flow started in
        // modify mode stays in modify mode across steps.
        intent.putExtra("modify", getIntent().getBooleanExtra("modify", false));
        currentActivity.startActivity(intent);
        currentActivity.enterFadeRight();
    }

    @Override
    protected void beforeInitView(Bundle savedInstanceState)
    {
        super.beforeInitView(savedInstanceState);
    }
}
