/*
 * Base screen for pull-to-refresh. During beforeInitView it finds the swipe_refresh layout and
 * registers this activity as its listener. showRefresh and hideRefresh change the spinner only
 * when its state actually differs. finishLoad closes a refresh cycle: on success it stops the
 * spinner at once, and on failure it marks the refresh complete after a delay. onRefresh does
 * nothing here, so subclasses put their loading in it.
 */
package com.allaren.dinosaur.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.allaren.base.BasePresenter;
import com.allaren.base.util.Logger;
import com.allaren.base.widget.refresh.SwipeRefreshLayout;
import com.allaren.dinosaur.R;

public abstract class RefreshActivity<PresenterType extends BasePresenter>
        extends BaseActivity<PresenterType>
        implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    @CallSuper
    public void showRefresh() {
        // Must not be called before beforeInitView has found the layout. It starts only when not
        // already refreshing, so repeated calls are ignored.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.startRefresh();
        }
    }

    @CallSuper
    public void hideRefresh() {
        // The null check lets hideRefresh run safely before beforeInitView or after a failed
        // lookup, unlike showRefresh.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.stopRefresh();
        }
    }

    @CallSuper
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @CallSuper
    public void finishLoad(long delayMillis, boolean result) {
        // If result is true, the spinner stops at once; if it is false and still refreshing,
        // setRefreshComplete ends it after delayMillis.
        if (result) {
            hideRefresh();
        } else if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshComplete(delayMillis);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void beforeInitView(final Bundle savedInstanceState) {
        super.beforeInitView(savedInstanceState);
        // The lookup has to follow super.beforeInitView, and subclasses call getRefreshLayout only
        // after this assignment.
        refreshLayout = getView(R.id.swipe_refresh);
        if (refreshLayout == null) {
             Logger.throwIllegalState("要使用BaseRefreshActivity，必须在布局里面增加id为‘swipe_refresh’的SwipeRefreshLayout");
        } else {
            refreshLayout.setOnRefreshListener(this);
        }
    }
}
