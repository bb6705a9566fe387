/*
 * Base RecyclerView adapter that keeps the context, an inflater and the RecyclerView for
 * subclasses and stores optional item click and long-click listeners for them to invoke. A scroll
 * listener registered in the constructor records the latest scroll state in scrollState. When an
 * item view is detached, its animation is cleared if animationLimit has been lowered below
 * Integer.MAX_VALUE.
 */
package com.allaren.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected RecyclerView recyclerView;

    protected ItemClickListener itemClickListener;
    protected ItemLongClickListener itemLongClickListener;

    /**
     * Starts as idle and follows every state change reported to the constructor's listener.
     */
    protected int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    private boolean scrollCheckEnabled; // 启用滚动状态检测
    private int animationLimit = Integer.MAX_VALUE; // 动画数量限制

    /**
     * recyclerView must not be null because a listener is registered on it right away.
     */
    public BaseRecyclerAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;

        // Added at construction, so building several adapters for one RecyclerView leaves several
        // listeners attached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean fastScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (scrollCheckEnabled){
                    if (scrollState != RecyclerView.SCROLL_STATE_SETTLING && fastScrolling) fastScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollCheckEnabled){
                    if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && Math.abs(dy) > 200){
                        if (!fastScrolling) fastScrolling = true;
                    }else if (fastScrolling) fastScrolling = false;
                }
            }
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public void onPrepare() {

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (animationLimit < Integer.MAX_VALUE) {
            holder.itemView.clearAnimation();
        }
    }

    /**
     * The item type is chosen by the user of the adapter; position is whatever the subclass passes
     * when it calls the listener.
     */
    public interface ItemClickListener<T> {
        void onItemClick(T item, View view, int position);
    }

    public interface ItemLongClickListener<T> {
        boolean onItemLongClick(T item, View view, int position);
    }
}
