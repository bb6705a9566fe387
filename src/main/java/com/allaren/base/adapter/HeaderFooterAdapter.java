/*
 * Wraps a subclass's content rows with an optional header row at the top and footer row at the
 * bottom. getItemCount adds one row per view set, getItemViewType gives the first and last
 * positions reserved types, and the create and bind methods send those to plain holders while
 * shifting other positions down by one when a header exists. Subclasses therefore see content
 * positions starting at 0.
 */
package com.allaren.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderFooterAdapter extends BaseRecyclerAdapter {

    /**
     * Content view types must avoid 1000 and 1001, or content rows would be built as header or
     * footer.
     */
    private static final int VIEWTYPE_HEADER = 1000;
    private static final int VIEWTYPE_FOOTER = 1001;

    private View headerView;

    protected View footerView;

    public HeaderFooterAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    protected abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public final int getItemCount() {
        int headerOffset = 0;
        int footerOffset = 0;
        if (headerView != null) headerOffset = 1;
        if (footerView != null) footerOffset = 1;

        return getContentCount() + headerOffset + footerOffset;
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: header, footer and 3 content rows give 5 items; position 0 is the header, 4 the
        // footer, and 1 to 3 map to content 0 to 2.
        return headerView != null && position == 0 ? VIEWTYPE_HEADER :
                footerView != null && position == getItemCount() - 1 ? VIEWTYPE_FOOTER :
                        getContentViewType(headerView != null ? position - 1 : position);
    }

    public int getContentViewType(int position) {
        return 0;
    }

    public abstract int getContentCount();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEWTYPE_FOOTER:
                // The stored view instance itself is wrapped; nothing is inflated here.
                holder = new FooterViewHolder(footerView);
                break;
            case VIEWTYPE_HEADER:
                holder = new HeaderViewHolder(headerView);
                break;
            default:
                holder = onCreateContentViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEWTYPE_FOOTER:
            case VIEWTYPE_HEADER:
                // Header and footer rows have no data to bind.
                return;
            default:
                break;
        }

        onBindContentViewHolder(holder, headerView != null ? position - 1 : position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int viewType = getItemViewType(position);

        if (viewType == VIEWTYPE_FOOTER || viewType == VIEWTYPE_HEADER) return;

        onBindContentViewHolderWithPayloads(holder, headerView != null ? position - 1 : position, payloads);
    }

    /**
     * By default payloads are ignored and a full content bind is done.
     */
    protected void onBindContentViewHolderWithPayloads(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindContentViewHolder(holder, position);
    }

    /**
     * Does not notify the adapter; callers must refresh it so counts and positions follow the
     * change.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
