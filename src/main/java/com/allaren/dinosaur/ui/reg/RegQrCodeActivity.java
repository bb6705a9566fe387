/*
 * Last registration step: the user picks a photo of their QR code, and RegProfilePresenter decodes
 * it. The decoded text comes back through showQrCodeResult, which stores it on the user and
 * submits the profile. Once the user is saved, push is started for the session's user id,
 * UserCardActivity is opened with the user and card_type 0, and every other activity is finished.
 */
package com.allaren.dinosaur.ui.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allaren.base.ActivityStack;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.common.WebActivity;
import com.allaren.dinosaur.ui.other.UserCardActivity;

public class RegQrCodeActivity extends BaseRegActivity<RegContract.Presenter> implements RegContract.RegView
{
    @Override
    protected Class<? extends RegContract.Presenter> getPresenterClass()
    {
        return RegProfilePresenter.class;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        setOnClickListeners(this, R.id.btn_select, R.id.tv_hint);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_reg_qrcode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the one passed to pickImage, and only OK results are forwarded.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1:
                    // Request code 1 is the one passed to pickImage in onClick. super is called
                    // after the switch, so base handling still runs for every result.
                    presenter.handlePhotoResult(this, data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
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
            case R.id.btn_select:
                presenter.pickImage(this, 1);
                break;
            case R.id.tv_hint:
                WebActivity.start(this, "file:///android_asset/html/tutorial_get_qrcode.html", "###ignore");
                break;
        }
    }

    @Override
    public void showQrCodeResult(String result)
    {
        // The qrcode is set before submitUser so that the submitted user carries it.
        user.setQrcode(result);
        presenter.submitUser(this, user);
    }

    @Override
    public void onUserSaved()
    {
        PushManager.getInstance().startPush(this, UserSession.getUserId()); // 开启推送
        Intent intent = new Intent(currentActivity, UserCardActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("card_type", 0);
        currentActivity.startActivity(intent);
        currentActivity.enterFadeRight();
        // Called after startActivity, this leaves UserCardActivity as the only activity on the
        // stack.
        ActivityStack.getInstance().finishOthers(UserCardActivity.class);
    }
}
