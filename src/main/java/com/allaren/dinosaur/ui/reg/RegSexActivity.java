/*
 * Registration step for choosing sex, with 0 for the man image and 1 for the woman image. A single
 * tap selects and moves on, with no submit button. In the normal flow the next step is the QR code
 * screen. With the "modify" extra set, the user is saved locally and sex and age are sent to the
 * server. On success, push starts and MainActivity is brought forward with every other activity
 * finished.
 */
package com.allaren.dinosaur.ui.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allaren.base.ActivityStack;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.response.UserResponse;
import com.allaren.dinosaur.network.UserApi;
import com.allaren.dinosaur.network.subscriber.LoadingSubscriber;
import com.allaren.dinosaur.ui.MainActivity;

public class RegSexActivity extends BaseRegActivity
{
    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        setOnClickListeners(this, R.id.iv_man, R.id.iv_woman);

        // The initial highlight comes from the carried user. A sex value other than 0 or 1 leaves
        // both images unselected.
        getView(R.id.iv_man).setSelected(user.getSex() == 0);
        getView(R.id.iv_woman).setSelected(user.getSex() == 1);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_reg_sex;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        enterFadeLeft();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.iv_woman:
                selectSex(1);
                break;

            case R.id.iv_man:
                selectSex(0);
                break;
        }
    }

    private void selectSex(int sex)
    {
        getView(R.id.iv_man).setSelected(sex == 0);
        getView(R.id.iv_woman).setSelected(sex == 1);
        user.setSex(sex);

        // The modify flag arrives through navigateTo from the previous step, so an edit submits
        // here instead of continuing to the QR step.
        if (getIntent().getBooleanExtra("modify", false))
        {
            submitProfile(user);
        } else
        {
            navigateTo(RegQrCodeActivity.class);
        }

    }

    private void submitProfile(final User user)
    {
        // The session is updated before the request, so it holds the new values even if the server
        // call fails.
        UserSession.saveUser(user);

        UserApi.updateSexAndAge(user, new LoadingSubscriber<UserResponse>(this)
        {
            @Override
            public void onNext(UserResponse response)
            {
                super.onNext(response);
                PushManager.getInstance().startPush(RegSexActivity.this, UserSession.getUserId()); // 开启推送
                Intent intent = new Intent(currentActivity, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and clears
                // the activities above it instead of creating a new one. finishOthers then closes
                // whatever remains.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("user", user);
                currentActivity.startActivity(intent);
                currentActivity.enterFadeRight();
                ActivityStack.getInstance().finishOthers(MainActivity.class);
            }
        });
    }
}
