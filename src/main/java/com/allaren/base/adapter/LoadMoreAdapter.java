/*
 * Turns the footer row into a load-more indicator driven by loadState: 0 idle, 1 loading, 2
 * waiting for a tap, 3 finished. Scrolling down onto the footer while idle, or tapping it in state
 * 2, switches to loading and calls the OnLoadMoreListener; the caller then ends the round with
 * finishLoadDelayed, resetLoadState, showClickToLoad or showEndMessage. resetLoadState and
 * finishLoadDelayed leave state 3 in place.
 */
package com.allaren.base.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allaren.base.ResourceIds;
import com.allaren.base.util.Logger;
import com.allaren.base.widget.font.TextView;

public abstract class LoadMoreAdapter extends HeaderFooterAdapter {

    private View progressView;

    private int loadState;
    private TextView footerText;
    private String loadingText = "加载中...";
    private String clickToLoadText = "点击加载更多";
    private String noMoreText = "无更多数据";

    private OnLoadMoreListener loadMoreListener;

    /**
     * Set only by the scroll trigger; loads started by tapping the footer leave it unchanged.
     */
    private long lastLoadTime; // 最后加载时间

    public LoadMoreAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, ResourceIds.Layout.footer_refresh);
    }

    /**
     * The layout must contain a tv_title text view and may contain pb_loading.
     */
    public LoadMoreAdapter(Context context, RecyclerView recyclerView, @LayoutRes int loadingViewId) {
        super(context, recyclerView);
        setupFooter(context, recyclerView, loadingViewId);
    }

    /**
     * Does not check the current state, so each caller does.
     */
    private void showLoading() {
        loadState = 1;
        footerText.setText(loadingText);
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        if (loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    /**
     * 根据延迟时间完成刷新
     *
     * @param delay 延迟时间，单位毫秒
     */
    public void finishLoadDelayed(long delay) {
        // Keeps the loading text up at least delay ms after lastLoadTime. Example: delay 1000 with
        // a load begun 300 ms ago resets 700 ms later; after 1200 ms it resets at once. The posted
        // reset still skips state 3 if the end message appeared meanwhile.
        if (loadState != 3) {
            if (System.currentTimeMillis() - lastLoadTime < delay) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetLoadState();
                    }
                }, delay - (System.currentTimeMillis() - lastLoadTime));
            } else {
                resetLoadState();
            }
        }
    }

    protected void setupFooter(Context context, RecyclerView recyclerView, @LayoutRes int loadingViewId) {
        View footerView = inflater.inflate(loadingViewId, recyclerView, false);

        footerText = footerView.findViewById(ResourceIds.Id.tv_title);

        progressView = footerView.findViewById(ResourceIds.Id.pb_loading);

        // Without tv_title no footer is set, and the tap handler and scroll trigger below are
        // never registered.
        if (footerText == null) {
            Logger.throwIllegalState("自定义LoadingView必须提供tv_title的TextView");
            return;
        }

        setFooterView(footerView);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadState == 2) showLoading();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 获取LayoutManager
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // 获取最后一个可见位置的itemPosition
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // 当进入底部加载时在进行处理
                    if (lastVisibleItemPosition > 1 && lastVisibleItemPosition == getItemCount() - 1 && dy > 0 && loadState == 0 && LoadMoreAdapter.this.footerView != null) {
                        loadState = 1;
                        lastLoadTime = System.currentTimeMillis();
                        showLoading();
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 展示加载结束状态的提示内容
     */
    public void showEndMessage(@Nullable String loadEndText) {
        if (footerView != null) {
            loadState = 3;
            // A null text falls back to noMoreText.
            footerText.setText(loadEndText == null ? noMoreText : loadEndText);
            if (progressView != null) progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getContentViewType(int position) {
        return super.getContentViewType(position);
    }

    public void resetLoadState() {
        if (loadState != 3) {
            loadState = 0;
            footerText.setText("");
            if (progressView != null) progressView.setVisibility(View.GONE);
        }
    }

    public void clearLoadState() {
        // Unlike resetLoadState, it also leaves state 3, so loading can start again after the end
        // message; it does nothing without a footer.
        if (footerView != null) {
            loadState = 0;
            footerText.setText("");
            if (progressView != null) progressView.setVisibility(View.GONE);
        }
    }

    public void showClickToLoad() {
        // A tap on the footer in this state starts loading.
        loadState = 2;
        footerText.setText(clickToLoadText);
        if (progressView != null) progressView.setVisibility(View.GONE);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
