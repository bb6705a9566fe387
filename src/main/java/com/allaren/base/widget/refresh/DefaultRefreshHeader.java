/*
 * Default pull-to-refresh header. It inflates its layout once and shows a status text and a
 * loading icon chosen by SwipeRefreshLayout's state number. It spins the icon while a refresh
 * runs. The trigger and refresh offsets are both 60 dp, so the header rests at exactly the
 * distance where a pull starts to trigger.
 */
package com.allaren.base.widget.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.allaren.base.R;
import com.allaren.base.tools.DeviceUtils;
import com.allaren.base.tools.Logger;
import com.allaren.base.widget.font.TextView;
import com.nineoldandroids.animation.ValueAnimator;

public class DefaultRefreshHeader implements RefreshHeader {

    private ViewGroup rootView;

    private ImageView loadingImage;

    private TextView statusText;

    private ValueAnimator rotateAnimator;

    private int triggerOffset;

    private int currentState = 0;

    public DefaultRefreshHeader(Context context) {
        // Converted once using the context's screen density; the same value is returned by both
        // getTriggerOffset and getRefreshOffset.
        this.triggerOffset = (int) DeviceUtils.dpToPx(context, 60);
    }

    private void startRotation() {
        loadingImage.setImageResource(R.drawable.ic_loading_gray_small);
        // Stops any earlier spin first, so two animators never set the rotation at the same time.
        if (rotateAnimator != null) {
            rotateAnimator.end();
            rotateAnimator.cancel();
        }
        // One full turn starting from the current angle, repeated every 800 ms at a steady speed
        // until reset cancels it.
        rotateAnimator = ValueAnimator.ofFloat(loadingImage.getRotation(), loadingImage.getRotation() + 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                loadingImage.setRotation(value);
            }
        });
        rotateAnimator.start();
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        // Inflated only on the first call, and later calls return the same view.
        // SwipeRefreshLayout.setHeaderView relies on this to find and remove the view.
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_refresh_wrap, parent, false);
            loadingImage = rootView.findViewById(R.id.ic_refresh);
            statusText = rootView.findViewById(R.id.tv_refresh);
        }
        return rootView;
    }

    @Override
    public void reset() {
        // Stops the spin. The icon keeps its last angle until onStateChanged sets it back to 0.
        if (rotateAnimator != null && (rotateAnimator.isRunning() || rotateAnimator.isStarted())) {
            rotateAnimator.cancel();
            rotateAnimator.end();
            rotateAnimator = null;
        }
        loadingImage.setImageResource(R.drawable.ic_loading_gray_small);
        statusText.setText("下拉刷新");
    }

    @Override
    public void onPullProgress(float dragOffset, int triggerOffset, boolean dragging) {

    }

    @Override
    public void onStateChanged(int state) {
        Logger.debug("onState state:%d", state);
        // Ignores state changes that arrive before createView has built the views.
        if (loadingImage == null || statusText == null) {
            return;
        }
        // States follow SwipeRefreshLayout: 0 idle, 1 pulling, 2 past the trigger, 3 refreshing.
        // Any other value only updates currentState.
        switch (state) {
            case 0:
                loadingImage.setRotation(0);
                break;
            case 1:
                loadingImage.setRotation(0);
                statusText.setText("下拉刷新");
                break;
            case 2:
                loadingImage.setRotation(0);
                statusText.setText("松开刷新");
                break;
            case 3:
                statusText.setText("正在刷新");
                startRotation();
                break;
        }
        currentState = state;
    }

    @Override
    public int getTriggerOffset() {
        return triggerOffset;
    }

    @Override
    public int getRefreshOffset() {
        return triggerOffset;
    }

    /**
     * 0 matches the factory's default case and the default of the head_style attribute.
     */
    @Override
    public int getStyle() {
        return 0;
    }

}
