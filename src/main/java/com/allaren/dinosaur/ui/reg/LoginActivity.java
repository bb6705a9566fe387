/*
 * Login screen offering QQ and WeChat authorization. initView hides both buttons and stops the
 * logo GIF. On first focus, the buttons either fade in or appear at once, depending on whether the
 * splash screen opened this one. A tap shows loading and starts authorization with request code
 * 100 for QQ or 101 for WeChat. onActivityResult hides the loading for either code, and on an OK
 * result with status 1 it passes the openId and access token to the presenter. Routing to main and
 * the update check are also left to the presenter, which is a RegPresenter.
 */
package com.allaren.dinosaur.ui.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.allaren.base.ActivityStack;
import com.allaren.base.util.TaskScheduler;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.base.BaseActivity;
import com.allaren.base.tools.ScreenUtils;
import com.allaren.dinosaur.component.authorize.AuthorizeLauncher;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.common.WebActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoginActivity extends BaseActivity<LoginContract.LoginPresenter> implements View.OnClickListener, LoginContract.LoginView
{
    private ValueAnimator alphaAnimator;

    private GifDrawable gifDrawable;

    private View qqButton;
    private View wxButton;

    @Override
    protected boolean shouldCheckLogin()
    {
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initView(Bundle savedInstanceState)
    {
        // INVISIBLE rather than GONE keeps the buttons' layout space, so showing them later does
        // not shift the layout.
        qqButton = getView(R.id.btn_qq);
        qqButton.setVisibility(View.INVISIBLE);
        wxButton = getView(R.id.btn_wx);
        wxButton.setVisibility(View.INVISIBLE);
        setOnClickListeners(this, R.id.btn_qq, R.id.btn_wx, R.id.iv_logo, R.id.btn_agreement);

        // The cast requires iv_logo to be a GifImageView holding a GifDrawable. The GIF is stopped
        // so that it starts only with the entrance.
        gifDrawable = (GifDrawable) ((GifImageView) getView(R.id.iv_logo)).getDrawable();
        gifDrawable.stop();
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        super.initData(savedInstanceState);

        presenter.loadIpInfo(this);
    }

    @Override
    protected boolean canCreate()
    {
        // A session that already has a QR code goes straight to main, and false is returned
        // instead of the base login check.
        if (UserSession.hasQrCode())
        {
            presenter.goToMain(this);
            return false;
        }
        return super.canCreate();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_login;
    }

    @Override
    protected void onFirstFocus()
    {
        super.onFirstFocus();

        // Coming from the splash screen, the buttons fade in with no delay. From anywhere else
        // they are placed at their layout position and shown at once, and the GIF starts after 200
        // ms.
        if ("splash".equals(fromActivity))
        {
            startEntranceAnimation(0);
        } else
        {
            qqButton.setTranslationY(0);
            qqButton.setVisibility(View.VISIBLE);
            wxButton.setTranslationY(0);
            wxButton.setVisibility(View.VISIBLE);
            addSubscription(TaskScheduler.postDelayed(this::startLogoGif, 200));
        }

        // The update check runs in both branches, after the buttons are set up.
        presenter.checkUpdate(this);
    }

    /**
     * Fades both buttons from alpha 0 to 1 over 1000 ms, with a decelerate factor of 2. In
     * onAnimationStart the buttons are set fully transparent before they become visible, so they
     * do not flash at full opacity, and the GIF starts with them. delay is applied through
     * setStartDelay.
     */
    private void startEntranceAnimation(long delay)
    {
        alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
        alphaAnimator.setDuration(1000);
        alphaAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);
                qqButton.setAlpha(0);
                wxButton.setAlpha(0);
                qqButton.setVisibility(View.VISIBLE);
                wxButton.setVisibility(View.VISIBLE);
                gifDrawable.start();
            }
        });
        alphaAnimator.addUpdateListener(animation -> updateAlpha(animation));
        alphaAnimator.setStartDelay(delay);
        alphaAnimator.start();
    }

    private void updateAlpha(ValueAnimator valueAnimator)
    {
        float value = (float) valueAnimator.getAnimatedValue();
        // Caps the alpha at 1 so the buttons never receive a value above full opacity.
        if (value > 1)
        {
            value = 1.0f;
        }
        qqButton.setAlpha(value);
        wxButton.setAlpha(value);
    }

    /**
     * Called through the method reference posted with a 200 ms delay in onFirstFocus.
     */
    final void startLogoGif()
    {
        gifDrawable.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The loading shown in onClick ends with any answer, a cancelled one (back) included.
        if (requestCode == 100 || requestCode == 101)
        {
            hideLoadingDialog();
        }

        // Results other than RESULT_OK stop here, after the loading has already been hidden.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 100)
            {
                handleQqResult(data);
            } else if (requestCode == 101)
            {
                handleWxResult(data);
            }
        }

    }

    private void handleWxResult(Intent data)
    {
        // A missing status reads as -1, so only an explicit 1 leads to a login call.
        int status = data.getIntExtra("RESULT_KEY_STATUS", -1);
        if (status == 1)
        {
            // 微信登陆授权成功
            String openId = data.getStringExtra("RESULT_KEY_OPENID");
            String accessToken = data.getStringExtra("RESULT_KEY_ACCESS_TOKEN");
            presenter.loginWx(this, openId, accessToken);
        }
    }

    private void handleQqResult(Intent data)
    {
        // As with WeChat, only status 1 passes the openId and access token on to loginQq.
        int status = data.getIntExtra("RESULT_KEY_STATUS", -1);
        if (status == 1)
        {
            // QQ登陆授权成功
            String openId = data.getStringExtra("RESULT_KEY_OPENID");
            String accessToken = data.getStringExtra("RESULT_KEY_ACCESS_TOKEN");
            presenter.loginQq(this, openId, accessToken);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Every activity on the ActivityStack is finished before the normal back handling and the
        // fade-out.
        ActivityStack.getInstance().finishAll();

        super.onBackPressed();
        exitFadeAlpha();
    }

    @Override
    public void onClick(View v)
    {
        ScreenUtils.disableClickTemporarily(v);
        switch (v.getId())
        {
            case R.id.btn_qq:
                showLoading();
                // Request code 100 must match the QQ branch in onActivityResult, and 101 below
                // must match the WeChat branch.
                AuthorizeLauncher.startQQAuthorize(this, 100, "YOUR_QQ_APP_ID");
                break;

            case R.id.btn_wx:
                showLoading();
                AuthorizeLauncher.startWxAuthorize(this, 101, "YOUR_WECHAT_APP_ID");
                break;

            case R.id.btn_agreement:
                // The agreement page is loaded from the app's bundled assets.
                WebActivity.start(this, "file:///android_asset/html/agreement.html", "###ignore");
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // An animator that has started or is still waiting out its start delay is cancelled, so
        // its listeners stop touching the buttons after destroy.
        if (alphaAnimator != null && (alphaAnimator.isStarted() || alphaAnimator.isRunning()))
        {
            alphaAnimator.cancel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // A re-delivered intent replays the entrance after 500 ms and checks for an update again.
        startEntranceAnimation(500);
        presenter.checkUpdate(this);
    }

    @Override
    protected Class<? extends LoginContract.LoginPresenter> getPresenterClass()
    {
        // RegPresenter serves as this screen's LoginPresenter.
        return RegPresenter.class;
    }

}
