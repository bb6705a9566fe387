/*
 * Switches one layout between a content view and loading, empty, error and no-network views that
 * are inflated on first use. Each show method records a status code, inflates and binds its view
 * if needed, then calls updateViews. updateViews sets every inflated state view visible or gone,
 * shows or hides the content, and tells the listener about the new status once per change. Titles,
 * subtitles and images come from defaults or the set*Info methods, which rebind views that already
 * exist.
 */
package com.allaren.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.allaren.base.R;
import com.allaren.base.tools.NetworkUtils;
import com.allaren.base.util.Logger;

public class CommonStatusView extends RelativeLayout
{

    private String errorTitle = "服务器出错";
    private String errorSubtitle = "请稍后重试";

    private String noNetworkTitle = "网络错误";
    private String noNetworkSubtitle = "请检查网络后重试";

    private String loadingTitle = "加载中...";

    /**
     * Null by default, so the empty view shows no title unless setEmptyInfo gives one.
     */
    private String emptyTitle;
    private String emptySubtitle;

    /**
     * Layout ids read in the constructor. The state views fall back to the library layouts;
     * content falls back to -1, which makes showContent look for a child with id content_view.
     */
    private int emptyLayoutRes;
    private int loadingLayoutRes;
    private int contentLayoutRes;
    private int errorLayoutRes;
    private int noNetworkLayoutRes;

    /**
     * True keeps the content visible under any state view; false hides it in every state except
     * content.
     */
    private boolean alwaysShowContent = true;

    /**
     * -1 means no image: bindStateView hides the ImageView.
     */
    @DrawableRes
    private int emptyDrawableRes = -1;
    private int errorDrawableRes = -1;
    private int noNetworkDrawableRes = -1;


    private View.OnClickListener retryListener;

    // 0 content, 1 loading, 2 empty, 3 error, 4 no network
    private int viewStatus;

    private View errorView;
    private View emptyView;
    private View loadingView;
    private View noNetworkView;

    private View contentView;

    private LayoutInflater inflater;

    /**
     * Every state view is added filling the whole layout.
     */
    private final ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
    );

    /**
     * Starts at -1 so the first status reported always reaches the listener.
     */
    private int lastStatus = -1;
    private OnStateChangeListener stateChangeListener;

    public CommonStatusView(Context context)
    {
        this(context, null);
    }

    public CommonStatusView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CommonStatusView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonStatusView, defStyleAttr, 0);
        emptyLayoutRes = array.getResourceId(R.styleable.CommonStatusView_emptyView, R.layout.common_state_view);
        errorLayoutRes = array.getResourceId(R.styleable.CommonStatusView_errorView, R.layout.common_state_view);
        loadingLayoutRes = array.getResourceId(R.styleable.CommonStatusView_loadingView, R.layout.common_loading_state_view);
        noNetworkLayoutRes = array.getResourceId(R.styleable.CommonStatusView_noNetworkView, R.layout.common_state_view);
        contentLayoutRes = array.getResourceId(R.styleable.CommonStatusView_contentView, -1);
        alwaysShowContent = array.getBoolean(R.styleable.CommonStatusView_alwaysShowContent, true);
        array.recycle();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Views never inflated are skipped; each existing one is visible only for its own code, and
     * showing any of them also makes this layout visible again after a content state hid it.
     */
    private void updateViews(int status)
    {
        if (loadingView != null)
        {
            loadingView.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
            setVisibility(VISIBLE);

            if (status == 1)
            {
                notifyStateChange(status, loadingTitle);
            }
        }

        if (emptyView != null)
        {
            emptyView.setVisibility(status == 2 ? VISIBLE : GONE);
            setVisibility(VISIBLE);

            if (status == 2)
            {
                notifyStateChange(status, emptyTitle);
            }
        }

        if (errorView != null)
        {
            errorView.setVisibility(status == 3 ? VISIBLE : GONE);
            setVisibility(VISIBLE);

            if (status == 3)
            {
                notifyStateChange(status, errorTitle);
            }
        }

        if (noNetworkView != null)
        {
            noNetworkView.setVisibility(status == 4 ? VISIBLE : GONE);
            setVisibility(VISIBLE);

            if (status == 4)
            {
                notifyStateChange(status, noNetworkTitle);
            }
        }

        boolean showContent = status == 0;

        if (showContent)
        {
            notifyStateChange(status, null);
        }

        // A Space content view counts as no content: entering the content state then hides the
        // whole layout, so a Space placeholder plus showContent leaves this view GONE.
        if (contentView != null && !(contentView instanceof Space))
        {
            // With status 3 and alwaysShowContent false the content is hidden; with true it stays
            // visible alongside the error view.
            contentView.setVisibility(showContent || alwaysShowContent ? VISIBLE : GONE);
        } else if (showContent)
        {
            setVisibility(View.GONE);
        }
    }

    /**
     * Repeats are dropped: two showError calls notify once. lastStatus moves even without a
     * listener, so a listener set later hears only the next different status.
     */
    private void notifyStateChange(int status, String title)
    {
        if (lastStatus == status) return;

        lastStatus = status;

        if (stateChangeListener != null)
        {
            stateChangeListener.onStateChanged(status, title);
        }
    }

    /**
     * Attaches the current retry listener to a child with id retry_view, if the layout has one.
     */
    private void bindRetry(View view)
    {
        if (view != null)
        {
            View retryView = view.findViewById(R.id.retry_view);
            if (retryView != null)
            {
                retryView.setOnClickListener(retryListener);
            }
        }
    }

    /**
     * A null view is skipped, so info set before the view exists is only stored and applied when
     * it inflates; empty text hides a TextView and -1 hides the image.
     */
    private void bindStateView(View view, String title, String subtitle, @DrawableRes int drawableId)
    {
        if (view == null)
        {
            return;
        }

        TextView titleView = view.findViewById(R.id.tv_state_title);
        if (titleView != null)
        {
            if (TextUtils.isEmpty(title))
            {
                titleView.setVisibility(View.GONE);
            } else
            {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        TextView subtitleView = view.findViewById(R.id.tv_state_subtitle);
        if (subtitleView != null)
        {
            if (TextUtils.isEmpty(subtitle))
            {
                subtitleView.setVisibility(View.GONE);
            } else
            {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            }
        }

        ImageView imageView = view.findViewById(R.id.iv_state_drawable);
        if (imageView != null)
        {

            if (drawableId == -1)
            {
                imageView.setVisibility(View.GONE);
            } else
            {
                imageView.setImageResource(drawableId);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void showEmpty()
    {
        viewStatus = 2;

        if (emptyView == null)
        {
            emptyView = inflater.inflate(emptyLayoutRes, null);

            bindStateView(emptyView, emptyTitle, emptySubtitle, emptyDrawableRes);
            bindRetry(emptyView);

            // Index -1 appends, placing the view above earlier children; index 0 places it below
            // children already present, such as a content view, when there is no retry listener.
            addView(emptyView, retryListener == null ? 0 : -1, matchParams);
        }

        updateViews(viewStatus);
    }

    /**
     * A zero or negative count checks the network first: offline shows the no-network view
     * whatever failed says, online and failed shows the error view, and online and not failed
     * shows the empty view. A positive count shows the content.
     */
    public void showByCount(int count, boolean failed)
    {
        if (count <= 0)
        {
            if (!NetworkUtils.isNetworkAvailable(getContext()))
            {
                showNoNetwork();
            } else if (!failed)
            {
                showEmpty();
            } else
            {
                showError();
            }

        } else
        {
            showContent();
        }
    }

    public void setEmptyInfo(String title, String subtitle, @DrawableRes int drawableId)
    {
        emptyTitle = title;
        emptySubtitle = subtitle;
        emptyDrawableRes = drawableId;

        bindStateView(emptyView, title, subtitle, drawableId);
    }

    public final void showError()
    {
        viewStatus = 3;
        if (errorView == null)
        {
            errorView = inflater.inflate(errorLayoutRes, null);
            bindStateView(errorView, errorTitle, errorSubtitle, errorDrawableRes);
            bindRetry(errorView);
            addView(errorView, retryListener == null ? 0 : -1, matchParams);
        }

        updateViews(viewStatus);
    }

    public void setErrorInfo(String title, String subtitle, @DrawableRes int drawableId)
    {
        errorTitle = title;
        errorSubtitle = subtitle;
        errorDrawableRes = drawableId;

        bindStateView(errorView, errorTitle, errorSubtitle, errorDrawableRes);
    }

    public final void showLoading()
    {
        viewStatus = 1;

        if (loadingView == null)
        {
            loadingView = inflater.inflate(loadingLayoutRes, null);
            // The loading view gets only a title, never a subtitle or image, and has no retry
            // binding.
            bindStateView(loadingView, loadingTitle, null, -1);
            // Always inserted first, below other children.
            addView(loadingView, 0, matchParams);
        }

        updateViews(viewStatus);
    }

    public void setNoNetworkInfo(String title, String subtitle, @DrawableRes int drawableId)
    {
        noNetworkTitle = title;
        noNetworkSubtitle = subtitle;
        noNetworkDrawableRes = drawableId;

        bindStateView(noNetworkView, noNetworkTitle, noNetworkSubtitle, noNetworkDrawableRes);
    }

    public void showNoNetwork()
    {
        viewStatus = 4;

        if (noNetworkView == null)
        {
            noNetworkView = inflater.inflate(noNetworkLayoutRes, null);
            bindStateView(noNetworkView, noNetworkTitle, noNetworkSubtitle, noNetworkDrawableRes);
            bindRetry(noNetworkView);
            addView(noNetworkView, retryListener == null ? 0 : -1, matchParams);
        }

        updateViews(viewStatus);
    }

    public final void showContent()
    {
        viewStatus = 0;

        if (contentView == null)
        {
            if (contentLayoutRes != -1)
            {
                contentView = inflater.inflate(contentLayoutRes, null);
                addView(contentView, 0, matchParams);
            } else
            {
                // Searches this layout's children, so a child declared in XML with id content_view
                // is used as the content.
                contentView = findViewById(R.id.content_view);
                if (contentView == null)
                {
                    // Throws in debug mode; otherwise it logs and returns without updating views.
                    // contentView stays null, so the next showContent searches again, while
                    // viewStatus already reads 0.
                    Logger.throwIllegalState("如果没有指定layoutId,则必须在布局里面增加id为‘content_view’的View");
                    return;
                }
            }
        }

        updateViews(viewStatus);
    }

    /**
     * The code of the last show call, set even when showContent returned early.
     */
    public int getViewStatus()
    {
        return viewStatus;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // An inflated view starts in the content state.
        if (!isInEditMode())
        {
            inflater = LayoutInflater.from(getContext());
            showContent();
        }
    }

    /**
     * Takes effect at the next show call, since updateViews is not run here.
     */
    public void setAlwaysShowContent(boolean alwaysShowContent)
    {
        this.alwaysShowContent = alwaysShowContent;
    }

    public void setLoadingTitle(String loadingTitle)
    {
        this.loadingTitle = loadingTitle;
        bindStateView(loadingView, this.loadingTitle, null, -1);
    }

    public void setOnRetryClickListener(OnClickListener onRetryClickListener)
    {
        // Only state views inflated after this call get the listener, because bindRetry runs once
        // per view at inflation; those views are then appended above the other children instead of
        // inserted first.
        retryListener = onRetryClickListener;
    }

    public void setStateChangeListener(OnStateChangeListener stateChangeListener)
    {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * state is one of the codes 0 to 4; title is null for content and otherwise the title of the
     * state shown, which may itself be null.
     */
    public interface OnStateChangeListener
    {
        void onStateChanged(int state, String title);
    }
}
