/*
 * List screen that combines the refresh layout with a RecyclerView, an adapter from createAdapter
 * and a CommonStatusView for loading, empty and content states. beforeInitView wires these in a
 * fixed order: pull disabled, recycler view with layout manager and decoration, then adapter,
 * load-more listener, data observer and scroll listener, and last the status view. showRefresh
 * starts one load at a time: with data it shows the pull spinner, and with none it shows the
 * status view's loading state and calls onRefresh after 200 ms. Subclasses must end each load with
 * finishLoad, which clears the guard, re-enables pull and updates the status view from the data
 * count.
 */
package com.allaren.dinosaur.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allaren.base.BaseApplication;
import com.allaren.base.BasePresenter;
import com.allaren.base.adapter.HeaderFooterAdapter;
import com.allaren.base.adapter.LoadMoreAdapter;
import com.allaren.base.util.Logger;
import com.allaren.base.util.TaskScheduler;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.dinosaur.R;

public abstract class StateListActivity<PresenterType extends BasePresenter, AdapterType extends HeaderFooterAdapter>
        extends RefreshActivity<PresenterType>
        implements LoadMoreAdapter.OnLoadMoreListener {

    protected AdapterType adapter;
    protected RecyclerView recyclerView;
    private CommonStatusView statusView;
    private LinearLayoutManager layoutManager;
    private boolean scrolling = false;
    /**
     * Set by showRefresh and cleared only in finishLoad; while true, further showRefresh calls do
     * nothing.
     */
    private boolean loading;
    private int scrollState;
    /**
     * Running sum of vertical scroll since setup, kept at or above zero and passed to the
     * onScrolled hook.
     */
    private int scrollOffset;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            scrollState = newState;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Clamping keeps overscroll from going negative: scrolling down 120 and then up 150
            // leaves 0, not -30.
            scrollOffset += dy;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            StateListActivity.this.onScrolled(scrollState, dy, scrollOffset);
        }
    };

    /**
     * Pull is disabled before the load starts, matching the empty-list branch of showRefresh.
     */
    private void onRetryClick(View v) {
        getRefreshLayout().setEnabled(false);
        showRefresh();
    }

    private int getDataCount() {
        // Grid layouts count with getItemCount(); all others use getContentCount().
        return isGridLayout() ? adapter.getItemCount() : adapter.getContentCount();
    }

    @Override
    public void showRefresh() {
        if (!loading && !isDestroyed()) {
            loading = true;
            // A screen with data keeps its rows and shows the spinner; an empty screen shows the
            // status loading view and calls onRefresh itself.
            if (getDataCount() > 0) {
                super.showRefresh();
            } else {
                getRefreshLayout().setEnabled(false);
                statusView.showLoading();
                TaskScheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                }, 200L);
            }
        }
    }

    protected boolean isRetryEnabled() {
        return true;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Creates the layout manager once, on the application context, and returns that same
        // instance on every later call.
        return layoutManager == null ? layoutManager = new LinearLayoutManager(BaseApplication.appContext, LinearLayoutManager.VERTICAL, false) : layoutManager;
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    protected abstract AdapterType createAdapter();

    protected boolean isGridLayout() {
        return false;
    }

    protected final CommonStatusView getStateView() {
        // The lookup is lazy and skipped after destroy, so the result can be null there if it was
        // never found.
        if (statusView == null && !isDestroyed()) {
            statusView = getView(R.id.state_view);
        }
        return statusView;
    }

    protected final RecyclerView getRecyclerView() {
        if (recyclerView == null && !isDestroyed()) {
            recyclerView = getView(R.id.recycler_view);
        }
        return recyclerView;
    }

    protected void onScrolled(int scrollState, int dy, int scrollOffset) {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The order matters: the spinner is stopped or completed, the status view is set from the
     * count, pull is re-enabled, and only then is the guard cleared so the next showRefresh can
     * run.
     */
    @Override
    public void finishLoad(long delayMillis, boolean result) {
        super.finishLoad(delayMillis, result);
        updateStatus(result);
        getRefreshLayout().setEnabled(true);
        loading = false;
    }

    protected abstract void setupStatusView(CommonStatusView statusView);

    @Override
    protected void beforeInitView(Bundle savedInstanceState) {
        super.beforeInitView(savedInstanceState);
        // Pull stays disabled until the first finishLoad turns it on.
        getRefreshLayout().setEnabled(false);
        // recycler view start
        recyclerView = getView(R.id.recycler_view);
        if (recyclerView == null) {
            Logger.throwIllegalState("要使用BaseStateListActivity，必须在布局里面增加id为‘recycler_view’的RecyclerView");
        } else {
            recyclerView.setLayoutManager(createLayoutManager());
            RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            }
            adapter = createAdapter();
            if (adapter == null) {
                Logger.throwIllegalState("要使用BaseStateListActivity，请在getAdapter返回你的Adapter");
            } else {
                recyclerView.setAdapter(adapter);
                // Only a LoadMoreAdapter gets this screen as its load-more listener; with other
                // adapters onLoadMore is never called from here.
                if (adapter instanceof LoadMoreAdapter) {
                    ((LoadMoreAdapter) adapter).setLoadMoreListener(this);
                }
                // Registered here and unregistered in onDestroy. Only onChanged is overridden, so
                // range notifications such as notifyItemInserted do not update the status view.
                adapter.registerAdapterDataObserver(dataObserver);
                scrollOffset = 0;
                getRecyclerView().addOnScrollListener(scrollListener);
                // recycler view end
                // status view start
                statusView = getView(R.id.state_view);
                if (statusView == null) {
                    Logger.throwIllegalState("要使用BaseStateListActivity，必须在布局里面增加id为‘state_view’的CommonStatusView");
                } else {
                    if (isRetryEnabled()) {
                        statusView.setOnRetryClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onRetryClick(v);
                            }
                        });
                    }
                    setupStatusView(statusView);
                }
                // status view end
            }
        }
    }

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            // An empty list shows the empty state only while getViewStatus() returns 0; a
            // non-empty list switches to content whenever the status is anything other than 0.
            if (getDataCount() == 0) {
                if (getStateView().getViewStatus() == 0) {
                    getStateView().showEmpty();
                }
            } else if (getStateView().getViewStatus() != 0) {
                getStateView().showContent();
            }
        }
    };

    protected void updateStatus(boolean result) {
        // showByCount picks the status from the current data count together with whether the load
        // succeeded.
        statusView.showByCount(getDataCount(), result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The layout manager is detached first; the adapter is then notified once more before its
        // observer is removed.
        getRecyclerView().setLayoutManager(null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
    }
}
