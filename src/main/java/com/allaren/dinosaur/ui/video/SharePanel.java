/*
 * Drives a panel of share buttons whose container children enter and leave with staggered,
 * overshooting slide-and-fade animations. A button click checks the network, builds a share
 * request with a fixed link, the launcher icon, a summary and a title for the matching platform,
 * hides the panel and starts the share. toggle chooses show or hide from the container's on-screen
 * state, which hide clears only when its last child animation ends.
 */
package com.allaren.dinosaur.ui.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.allaren.base.tools.NetworkUtils;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.component.share.ShareBuilder;
import com.allaren.dinosaur.component.share.SharePlatform;
import com.allaren.dinosaur.component.share.image.ShareImage;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.network.api.NetworkManager;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.base.tools.ScreenUtils;
import com.allaren.dinosaur.toast.TopToast;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class SharePanel implements View.OnClickListener {

    private final Activity activity;

    private final ViewGroup container;

    /**
     * A value v moves the child up by v×200 px and sets alpha to 1−v; show runs v from 1 to 0, so
     * the child drops into place from 200 px above while fading in, and the overshoot takes v
     * slightly below 0 so it dips under its rest position before settling.
     */
    static void applyShowFrame(View child, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        child.setTranslationY(-value * 200);

        child.setAlpha(1 - value);
    }

    /**
     * Uses the same mapping as applyShowFrame with v running from 0 to 1, so the child slides 200
     * px up and fades out; the overshoot carries v past 1 before it settles.
     */
    static void applyHideFrame(View child, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        child.setTranslationY(-value * 200);

        child.setAlpha(1 - value);
    }

    public SharePanel(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;

        container.findViewById(R.id.btn_share_qq).setOnClickListener(this);
        container.findViewById(R.id.btn_share_qzone).setOnClickListener(this);
        container.findViewById(R.id.btn_share_wx).setOnClickListener(this);
        container.findViewById(R.id.btn_share_wxc).setOnClickListener(this);
    }

    public void toggle() {
        if (!isContainerShown()) {
            show();
        } else {
            hide();
        }
    }

    /**
     * Children are made INVISIBLE first and become VISIBLE only when their own animator starts, so
     * they appear one by one: the first child after 200 ms, and each following child 50 ms later
     * (250, 300, ...).
     */
    public void show() {
        if (!isContainerShown()) {
            container.setVisibility(View.VISIBLE);

            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);

                child.setVisibility(View.INVISIBLE);
                child.clearAnimation();

                ValueAnimator animator = ObjectAnimator.ofFloat(1, 0);
                animator.setDuration(200);
                animator.setStartDelay(i * 50 + 200);
                animator.setInterpolator(new OvershootInterpolator(2));
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        child.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        child.setVisibility(View.VISIBLE);
                    }
                });

                animator.addUpdateListener(animation -> applyShowFrame(child, animation));

                animator.start();

            }
        }
    }

    /**
     * The delays still come from the child index, so child i starts at 200 + 50·i ms even though
     * the loop runs in reverse.
     */
    public void hide() {
        if (isContainerShown()) {
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                View child = container.getChildAt(i);

                child.setVisibility(View.VISIBLE);
                child.clearAnimation();

                ValueAnimator animator = ObjectAnimator.ofFloat(0, 1);
                animator.setDuration(200);
                animator.setStartDelay(i * 50 + 200);
                animator.setInterpolator(new OvershootInterpolator(2));
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        child.setVisibility(View.INVISIBLE);
                        // the last child has the longest delay, so its end closes the panel
                        if (child == container.getChildAt(container.getChildCount() - 1))
                            container.setVisibility(View.INVISIBLE);
                    }
                });

                animator.addUpdateListener(animation -> applyHideFrame(child, animation));

                animator.start();
            }
        }
    }

    /**
     * isShown is false when the container or any ancestor is not VISIBLE, so a hide still in
     * progress still counts as shown.
     */
    public boolean isContainerShown() {
        return container.isShown();
    }

    @Override
    public void onClick(View v) {
        ScreenUtils.disableClickTemporarily(v);

        // Without a network, only an error toast appears and the panel stays open.
        if (!NetworkUtils.isNetworkAvailable(App.appContext)) {
            TopToast.makeError("网络连接不可用！").show();
            return;
        }

        User user = UserSession.getUser();

        String summary = "恐龙APP是一款视频交友软件，通过一对一匹配视频聊天,让交友变得更加真实有趣。";
        String title = "邀你一起加入恐龙视频聊天，认识更多的年轻人。";
        // For a logged-in user, the user's nick is put in front of the title; with no user, the
        // generic invitation title is used.
        if (user != null) {
            title = user.getNick() + "在恐龙APP，" + title;
        }

        ShareBuilder builder = new ShareBuilder(activity);
        builder.setUrl(NetworkManager.getInstance().resolveUrl("m/index.html"));
        builder.setImage(new ShareImage(activity, R.drawable.ic_launcher, null));
        builder.setListener(null);

        switch (v.getId()) {
            case R.id.btn_share_qq:
                builder.setPlatform(SharePlatform.QQ).setSummary(summary).setTitle(title);
                break;

            case R.id.btn_share_qzone:
                builder.setPlatform(SharePlatform.QZONE).setSummary(summary).setTitle(title);
                break;

            case R.id.btn_share_wx:
                builder.setPlatform(SharePlatform.WEIXIN).setSummary(summary).setTitle(title);
                break;

            case R.id.btn_share_wxc:
                builder.setPlatform(SharePlatform.WEIXIN_CIRCLE).setSummary(summary).setTitle(title);
                break;
        }

        // Once the network check has passed, the panel is hidden for any clicked view, before the
        // share begins.
        hide();

        // The share runs only if one of the switch cases above set a platform.
        if (builder.getPlatform() != null) {
            builder.share();
        }
    }
}
