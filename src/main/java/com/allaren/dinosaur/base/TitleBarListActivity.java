/*
 * List screen whose header is a title and subtitle block built in code. The shadow under the title
 * bar fades in as the list scrolls. createHeaderView builds the header for the parent to attach.
 * beforeInitView then calls onHeaderReady, finds the shadow and title bar views and listens for
 * status changes, so the subtitle shows the status message. The shadow alpha rises linearly from 0
 * to 0.5 over one title-bar height of scroll offset.
 */
package com.allaren.dinosaur.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allaren.base.BasePresenter;
import com.allaren.base.adapter.HeaderFooterAdapter;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.base.widget.font.TextView;
import com.allaren.dinosaur.R;
import com.allaren.base.tools.DeviceUtils;

public abstract class TitleBarListActivity<PresenterType extends BasePresenter, AdapterType extends HeaderFooterAdapter>
        extends HeadStateListActivity<PresenterType, AdapterType>
        implements CommonStatusView.OnStateChangeListener {

    /**
     * The title bar height, read at the first scroll where it is nonzero; while it is 0, scroll
     * events leave the shadow unchanged.
     */
    int headerOffset;
    private View shadowView;
    private View titleBarView;
    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout headerLayout;

    private void initHeader() {
        headerLayout = new LinearLayout(currentActivity);
        // The header gets 15 dp of padding on every side.
        int padding = (int) DeviceUtils.dpToPx(15.0F);
        int verticalPadding = (int) DeviceUtils.dpToPx(15.0F);
        headerLayout.setPadding(padding, verticalPadding, padding, verticalPadding);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = new TextView(currentActivity);
        // Giving the title the tv_title id lets findViewById reach it through the header fallback.
        titleView.setId(R.id.tv_title);
        titleView.setTextAppearance(currentActivity, R.style.font_black_large_title);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subtitleView = new TextView(currentActivity);
        subtitleView.setTextAppearance(currentActivity, R.style.font_gray);
        subtitleView.setPadding(0, (int) DeviceUtils.dpToPx(10.0F), 0, 0);
        subtitleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.addView(titleView);
        headerLayout.addView(subtitleView);
    }

    /**
     * Runs after the list, adapter, status view and header are set up, but before the shadow and
     * title bar views are looked up.
     */
    protected void onHeaderReady() {

    }

    @Override
    protected void onScrolled(int scrollState, int dy, int scrollOffset) {
        super.onScrolled(scrollState, dy, scrollOffset);
        if (headerOffset == 0 && titleBarView.getHeight() != 0) {
            headerOffset = titleBarView.getHeight();
        } else if (headerOffset == 0) {
            return;
        }
        // For example, with headerOffset 200 a scrollOffset of 100 gives 100 / 200 * 0.5 = 0.25;
        // any offset past 200 holds the alpha at 0.5.
        if (scrollOffset > headerOffset) {
            shadowView.setAlpha(0.5f);
        } else {
            float alpha = ((float) scrollOffset) * 1.0f / ((float) headerOffset) * 0.5f;
            shadowView.setAlpha(alpha);
        }
    }

    @Override
    public void onStateChanged(int viewStatus, String message) {
        // Status 0 hides the subtitle, status 1 leaves it as it is, and any other status shows the
        // message.
        if (viewStatus == 0) {
            subtitleView.setVisibility(View.GONE);
        } else if (viewStatus != 1) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(message);
        }
    }

    @Override
    protected void beforeInitView(Bundle savedInstanceState) {
        super.beforeInitView(savedInstanceState);
        onHeaderReady();
        shadowView = getView(R.id.shadow);
        titleBarView = getView(R.id.title_bar);
        // getStateView returns the status view found by the parent, so the listener is attached
        // only after the parent's setup has run.
        getStateView().setStateChangeListener(this);
    }

    @Override
    protected View createHeaderView() {
        // Each call builds a new header layout; beforeInitView in the parent calls it once, before
        // the adapter exists.
        initHeader();
        return headerLayout;
    }

}
