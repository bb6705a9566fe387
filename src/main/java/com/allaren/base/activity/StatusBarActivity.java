/*
 * Status bar handling for activities: both setContentView overloads call setupStatusBar once the
 * content exists, which styles the bar around the title bar view, or the back button when there is
 * no title bar. isStatusBarEnabled and isStatusBarTinted let subclasses switch this off or change
 * the style. The remaining methods override the pending window transition with fixed animation
 * pairs.
 */
package com.allaren.base.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.allaren.base.ResourceIds;
import com.allaren.base.tools.StatusBarUtils;

abstract class StatusBarActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returning false skips all status bar setup in setContentView.
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Passed inverted to applyStatusBarStyle, so it only matters in the
     * Lollipop-to-pre-Marshmallow branch: true gives the fixed color, false a translucent bar.
     */
    protected boolean isStatusBarTinted() {
        return true;
    }

    /**
     * 更改状态栏的模式
     */
    private void setupStatusBar() {
        if (isStatusBarEnabled()) {
            // With neither view present the window is left unchanged.
            View titleBar = findViewById(ResourceIds.Id.title_bar);
            if (titleBar != null) {
                applyStatusBar(titleBar);
            } else {
                View backButton = findViewById(ResourceIds.Id.btn_back);
                if (backButton != null) {
                    applyStatusBar(backButton);
                }
            }
        }
    }

    /**
     * 这里调用之前需要判断是否应用状态栏
     */
    protected final void applyStatusBar(@Nullable View contentView) {
        applyStatusBarStyle(contentView, !isStatusBarTinted());
    }

    /**
     * Checked in order, so Flyme and MIUI detection win over the API level. Example: a generic API
     * 22 device with isTileStyle false gets the fixed color and still has the view fitted; other
     * systems below KitKat get no change at all.
     */
    protected final void applyStatusBarStyle(@Nullable View contentView, boolean isTileStyle) {
        boolean fitFlag = true;
        int sdkInt = Build.VERSION.SDK_INT;
        if (StatusBarUtils.isFlyme()) {
            StatusBarUtils.setStatusBarTranslucent(this);
            StatusBarUtils.setMeizuDarkIcon(getWindow(), true, true);
        } else if (StatusBarUtils.isMiui()) {
            StatusBarUtils.setStatusBarTranslucent(this);
            StatusBarUtils.setMiuiDarkIcon(getWindow(), true, true);
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarTranslucent(this);
            StatusBarUtils.setDarkIconMarshmallow(getWindow(), true, true);
        } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            if (isTileStyle) {
                StatusBarUtils.setStatusBarTranslucent(this);
            } else {
                StatusBarUtils.setStatusBarColor(this, 0xff1f2435);
            }
        } else if (StatusBarUtils.isVivoOrOppo() && sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarTranslucent(this);
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setStatusBarTranslucent(this);
        } else {
            fitFlag = false;
        }
        if (fitFlag && contentView != null) {
            StatusBarUtils.fitStatusBarView(this, contentView);
        }
    }

    /**
     * 切换下上下动画
     */
    public void enterFadeDown() {
        // Like the other helpers, it only affects the transition when called right after
        // startActivity or finish.
        overridePendingTransition(ResourceIds.Anim.fade_down_in, ResourceIds.Anim.push_static);
    }

    /**
     * 切换缩放退出动画
     */
    public void exitFadeZoomOut() {
        overridePendingTransition(ResourceIds.Anim.push_static, ResourceIds.Anim.fade_zoom_out);
    }

    /**
     * 切换缩放动画
     */
    public void enterFadeZoom() {
        overridePendingTransition(ResourceIds.Anim.fade_zoom_in, ResourceIds.Anim.push_static);
    }

    /**
     * 切换透明动画
     */
    public void exitFadeAlpha() {
        // An id of 0 means no enter animation.
        overridePendingTransition(0, ResourceIds.Anim.fade_alpha_out);

    }

    @Override
    public void setContentView(int layoutResID) {
        // Runs after the content is set because setupStatusBar looks up views in it.
        super.setContentView(layoutResID);
        setupStatusBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupStatusBar();
    }

    /**
     * 切换动画
     */
    public void enterFadeLeft() {
        overridePendingTransition(ResourceIds.Anim.fade_left_in, ResourceIds.Anim.fade_right_out);
    }

    /**
     * 切换动画
     */
    public void enterFadeRight() {
        overridePendingTransition(ResourceIds.Anim.fade_right_in, ResourceIds.Anim.fade_left_out);
    }

    /**
     * 关闭Activitu切换动画
     */
    public void disableTransition() {
        overridePendingTransition(0, 0);
    }


}
