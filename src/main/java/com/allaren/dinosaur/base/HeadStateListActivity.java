/*
 * List screen with a header view placed above the adapter's rows. The header comes from
 * createHeaderView and is built before the parent sets up the list. It is handed to the adapter
 * once the adapter exists, and findViewById falls back to searching the header.
 */
package com.allaren.dinosaur.base;

import android.os.Bundle;
import android.view.View;

import com.allaren.base.BasePresenter;
import com.allaren.base.adapter.HeaderFooterAdapter;
import com.allaren.base.adapter.LoadMoreAdapter;
import com.allaren.base.util.Logger;

public abstract class HeadStateListActivity<PresenterType extends BasePresenter, AdapterType extends HeaderFooterAdapter>
        extends StateListActivity<PresenterType, AdapterType>
        implements LoadMoreAdapter.OnLoadMoreListener {

    private View headView;

    @Override
    protected void beforeInitView(Bundle savedInstanceState) {
        headView = createHeaderView();
        super.beforeInitView(savedInstanceState);
        // A null header goes to Logger.throwIllegalState, and the adapter gets a header only when
        // one was built.
        if (headView == null) {
            Logger.throwIllegalState("要使用BaseHeadStateListActivity，必须在布局里面增加id为‘state_view’的CommonStatusView");
        } else {
            adapter.setHeaderView(headView);
        }
    }

    /**
     * 初始化header view
     */
    protected abstract View createHeaderView();

    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        // Searches the activity layout first and then the header; returns null when neither holds
        // the id.
        return view != null ? view : headView != null ? headView.findViewById(id) : null;
    }

}
