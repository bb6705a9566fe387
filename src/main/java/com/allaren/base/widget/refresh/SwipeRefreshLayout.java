/*
 * A FrameLayout that lets the user pull its content down to reveal a header above it. Once the
 * content is pulled past the header's trigger offset and released, it plays a refresh animation
 * and calls OnRefreshListener. Pulls arrive in two ways: as direct touches, detected in
 * onInterceptTouchEvent and driven in onTouchEvent, or as unconsumed nested scrolls from a
 * scrolling child, summed in nestedScrollOverflow. Both feed movePull, which damps the distance,
 * translates header and content together and moves through states via setState. finishPull,
 * stopRefresh or setRefreshComplete end a pull or refresh, and nested scrolls are also forwarded
 * to this layout's own parent.
 */
package com.allaren.base.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.allaren.base.R;
import com.allaren.base.tools.DeviceUtils;
import com.allaren.base.tools.ScreenUtils;
import com.allaren.base.util.TaskScheduler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class SwipeRefreshLayout extends FrameLayout implements NestedScrollingChild, NestedScrollingParent {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnScrollListener {
        void onPullProgress(float dragOffset, int triggerOffset, boolean dragging);

        void onStateChanged(int state);
    }

    private View targetView;
    private View headerView;
    private RefreshHeader header;
    private boolean refreshing;
    private OnRefreshListener refreshListener;
    private OnScrollListener scrollListener;

    /**
     * Translation of the content when the current touch went down. It is added to every pull, so a
     * gesture that starts while the views are still offset continues from there.
     */
    float startOffset;

    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int touchSlop;
    private int headStyle = 0;

    /**
     * Scale for the damping curve in movePull, set lazily to four screen heights on the first
     * pull.
     */
    private float maxDragDistance;
    /**
     * When the last refresh started; setRefreshComplete uses it to keep the refresh visible for a
     * minimum time.
     */
    private long refreshStartTime;

    // distance to trigger a refresh request
    private int refreshTriggerOffset;

    // current state and offset
    private int refreshState;
    /**
     * Current pull distance in pixels. Header and content are translated by this amount while
     * dragging, and any value above zero makes nested flings count as consumed.
     */
    float dragOffset;

    /**
     * Kept so animateToRefresh and onDetachedFromWindow can cancel them.
     */
    private ValueAnimator refreshAnimator, resetAnimator;
    private NestedScrollingParentHelper nestedScrollingParentHelper;
    private NestedScrollingChildHelper nestedScrollingChildHelper;
    /**
     * Downward scroll the nested child left unconsumed, summed over one nested gesture and fed to
     * movePull as the raw pull.
     */
    private float nestedScrollOverflow;
    /**
     * True between onNestedScrollAccepted and onStopNestedScroll. While it is set, the touch
     * handlers step aside so only the nested path drives the pull.
     */
    private boolean nestedScrollActive;
    /**
     * Output arrays reused on every dispatch to the nested scrolling parent.
     */
    private final int[] parentScrollConsumed = new int[2];
    private final int[] parentScrollOffset = new int[2];

    /**
     * downY is the Y of the touch-down; initialMotionY is the point the pull counts from,
     * touchSlop below downY.
     */
    float downY, moveDelta, currentMotionY, initialMotionY;

    boolean isDragging;

    public SwipeRefreshLayout(Context context) {
        super(context);
        init(null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Returns -1 when the pointer is not part of this event, and callers test for that value.
     */
    private float getPointerY(MotionEvent ev, int pointerId) {
        int pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (pointerIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, pointerIndex);
    }

    /**
     * Decides the outcome on release. Up to the trigger it resets; above the trigger it refreshes.
     */
    private void finishPull(float offset) {
        // The decision reads the dragOffset field, so callers must update it first. onTouchEvent
        // sets it from the release point; the nested path leaves the last value movePull computed.
        int triggerOffset = refreshTriggerOffset;
        if (header != null)
            triggerOffset = header.getTriggerOffset();
        if (dragOffset <= triggerOffset) {
            setState(0);
        } else if (dragOffset > triggerOffset) {
            // On touch release, dragOffset comes from half the raw finger distance while the
            // header moved along the damped curve. Refresh starts only if the header has visibly
            // passed the trigger; otherwise the pull is reset.
            if (headerView != null && headerView.getTranslationY() <= triggerOffset) {
                setState(0);
                return;
            }
            // start refreshing
            setState(3);
        }
    }

    // states: 0 idle, 1 pulling, 2 pulled past the trigger offset, 3 refreshing
    private void setState(int state) {
        // Listeners hear only real changes, but the switch below runs every time, so setting 0 or
        // 3 again restarts the reset or refresh animation.
        if (refreshState != state) {
            if (scrollListener != null) {
                scrollListener.onStateChanged(state);
            }

            if (header != null) {
                header.onStateChanged(state);
            }
        }
        switch (state) {
            case 0:
                // reset back to default state
                animateResetPosition();
                break;
            case 3:
                animateToRefresh();
                refreshStartTime = System.currentTimeMillis();
                break;
            default:
                // do nothing
                break;
        }
        // Assigned last because animateResetPosition reads refreshState to see whether the views
        // were away from rest, so it must still see the old state.
        refreshState = state;
    }

    private boolean movePull(float dragAmount) {
        // do not intercept here if already refreshing or refresh hasn't completed
        if (refreshState == 3 || refreshing) {
            return false;
        }

        // A finger above its start point gives a negative pull. Returning false lets onTouchEvent
        // hand the gesture back to the content.
        if (dragAmount < 0) {
            return false;
        }

        if (maxDragDistance == 0.0f) {
            maxDragDistance = ScreenUtils.getScreenHeight() * 4;
        }

        // damped power curve to simulate a heavy feeling
        float normalize = dragAmount / maxDragDistance;
        if (normalize > 1) {
            normalize = 1;
        }
        // The exponent base grows from 1.1 to 1.4 as the pull grows, so the header lags more the
        // further it goes. Example with a 1920 px screen: maxDragDistance is 7680, and a
        // dragAmount of 400 gives normalize 0.052 and expBase about 1.116, so 400^(1/1.116) is
        // about 215 and the header moves 215 px. Below 1 px the power exceeds the input, and min
        // keeps the raw amount.
        double expBase = normalize * 0.3 + 1.1;
        dragOffset = Math.min(dragAmount, (float) Math.pow(dragAmount, 1.0 / expBase));
        dragOffset += startOffset;
        if (dragOffset < 0) {
            dragOffset = 0;
        }

        int triggerOffset = refreshTriggerOffset;
        if (header != null)
            triggerOffset = header.getTriggerOffset();

        if (scrollListener != null) {
            scrollListener.onPullProgress(dragOffset, triggerOffset, true);
        }

        if (header != null) {
            header.onPullProgress(dragOffset, triggerOffset, true);
        }

        // Header and content move by the same amount, so the header, laid out just above the
        // content's top, stays attached to it.
        if (targetView != null) {
            targetView.setTranslationY(dragOffset);
        }

        if (headerView != null) {
            headerView.setTranslationY(dragOffset);
        }

        // States 1 and 2 are entered once per crossing and never while refreshing. Returning true
        // tells callers the pull owns the gesture.
        if (dragOffset > 0 && dragOffset < triggerOffset) {
            if (refreshState != 1 && refreshState != 3) {
                setState(1);
            }
            // pull state, intercept touch events
            return true;
        } else if (dragOffset >= triggerOffset) {
            if (refreshState != 2 && refreshState != 3) {
                // nearby state, release to refresh
                setState(2);
            }
            // nearby state, intercept touch events
            return true;
        }
        // Reached when dragOffset is zero, where the pull no longer holds the gesture.
        return false;
    }

    /**
     * Runs from init before any inflated children are added, so the header becomes the first child
     * and ensureTarget skips it when picking the content.
     */
    private void addHeaderView() {
        header = getHeader();
        headerView = header.createView(this, getContext());
        addView(headerView);
    }

    private void animateResetPosition() {
        dragOffset = 0;
        int triggerOffset = refreshTriggerOffset;
        if (header != null)
            triggerOffset = header.getTriggerOffset();
        // refreshState still holds the state from before this reset. From any non-idle state the
        // views glide back after a 30 ms delay, and only at the end are refreshing cleared and the
        // header reset. From idle they snap back at once, without calling resetRefreshState.
        if (refreshState != 0) {
            float current = 0;
            if (headerView != null)
                current = headerView.getTranslationY();
            else if (targetView != null)
                current = targetView.getTranslationY();
            ValueAnimator resetAnimator = this.resetAnimator = ValueAnimator.ofFloat(current, dragOffset);
            resetAnimator.setStartDelay(30);
            final int offset = triggerOffset;
            resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    if (headerView != null)
                        headerView.setTranslationY(currentValue);
                    if (targetView != null)
                        targetView.setTranslationY(currentValue);
                    if (scrollListener != null)
                        scrollListener.onPullProgress(currentValue, header == null ? 0 : offset, false);
                    if (header != null)
                        header.onPullProgress(currentValue, offset, false);
                }
            });
            resetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetRefreshState();
                    super.onAnimationEnd(animation);
                }
            });
            resetAnimator.start();
        } else {
            if (headerView != null)
                headerView.setTranslationY(dragOffset);
            if (targetView != null)
                targetView.setTranslationY(dragOffset);
            if (scrollListener != null)
                scrollListener.onPullProgress(dragOffset, header == null ? 0 : triggerOffset, false);
            if (header != null) {
                header.onPullProgress(dragOffset, triggerOffset, false);
            }
        }
    }

    private void animateToRefresh() {
        // A reset still running would move the views too and, at its end, clear this refresh.
        if (resetAnimator != null && resetAnimator.isStarted()) {
            resetAnimator.removeAllListeners();
            resetAnimator.cancel();
        }
        // Set before the animation starts, so the touch and nested handlers ignore pulls from this
        // moment on.
        refreshing = true;
        int refreshOffset = refreshTriggerOffset;
        if (header != null)
            refreshOffset = header.getRefreshOffset();
        float current = 0;
        if (headerView != null)
            current = headerView.getTranslationY();
        else if (targetView != null)
            current = targetView.getTranslationY();
        // Animates from wherever the views are to the header's refresh offset. Its length comes
        // from getRefreshDuration, which reads dragOffset at this moment.
        refreshAnimator = ValueAnimator.ofFloat(current, refreshOffset);
        refreshAnimator.setDuration(getRefreshDuration());
        refreshAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (headerView != null) {
                    headerView.setTranslationY(value);
                }
                if (targetView != null) {
                    targetView.setTranslationY(value);
                }

                int offset = refreshTriggerOffset;
                if (header != null) {
                    offset = header.getTriggerOffset();
                    header.onPullProgress(value, offset, false);
                }
                if (scrollListener != null) {
                    scrollListener.onPullProgress(value, offset, false);
                }
            }
        });
        refreshAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onRefresh runs only once the move to the refresh offset ends. A cancel with the
                // listeners removed, as onDetachedFromWindow does, skips it.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        refreshAnimator.start();
    }

    /**
     * Clears the pull and the refreshing flag and returns the header to its idle look. It does not
     * touch refreshState or the translations.
     */
    private void resetRefreshState() {
        dragOffset = 0;
        refreshing = false;
        if (header != null) {
            header.reset();
        }
    }

    private void ensureTarget() {
        // the first child that is not the header is the scrolling content
        if (targetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Once found, the target is cached, so later child changes do not replace it.
                if (!child.equals(headerView)) {
                    targetView = child;
                    break;
                }
            }
        }
    }


    /**
     * Created lazily from headStyle through the factory. setHeaderView clears the field so the
     * next call builds a new header.
     */
    public RefreshHeader getHeader() {
        if (header == null) {
            header = RefreshHeader.HeaderFactory.create(getContext(), headStyle);
        }
        return header;
    }

    /**
     * Reads head_style first, because addHeaderView at the end needs it for the factory. The 60 dp
     * refreshTriggerOffset is the fallback used wherever header is null.
     */
    protected void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeRefreshLayout);
            headStyle = typedArray.getInt(R.styleable.SwipeRefreshLayout_head_style, 0);
            typedArray.recycle();
        }
        nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
        nestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        refreshTriggerOffset = (int) DeviceUtils.dpToPx(getContext(), 60.0F);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        addHeaderView();
    }

    /**
     * Enters state 3 without a pull, so the views animate from rest to the refresh offset and
     * onRefresh follows when they arrive.
     */
    public void startRefresh() {
        setState(3);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Goes to idle through setState(0), which animates the views back if they were away from rest.
     */
    public void stopRefresh() {
        setState(0);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // While the header is pulled out, a fling is reported as consumed instead of being passed
        // to the parent.
        if (dragOffset > 0) {
            return true;
        } else {
            return nestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
        }
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * True when the content can still scroll toward its top, in which case a pull must not start.
     * Before Ice Cream Sandwich, a list counts as scrolled if its first item is off-screen or
     * shifted above the padding, and other views also count by their scrollY.
     */
    public boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (targetView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) targetView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(targetView, -1) || targetView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(targetView, -1);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollingParentHelper.getNestedScrollAxes();
    }

    /**
     * 100 ms plus up to 200 ms, scaled by how far the views are from the refresh offset R: the
     * distance over 2.5R, doubled, capped at 1. With R = 180 px, a dragOffset of 270 gives
     * 90/450*2 = 0.4, so 180 ms. A dragOffset of 0, as after startRefresh, gives 0.8, so 260 ms.
     * Anything beyond 1.25R away gives 300 ms.
     */
    public long getRefreshDuration() {
        return header == null ? 100 : 100 + (long) (200f * Math.min(1f, Math.abs(dragOffset - header.getRefreshOffset()) / (2.5f * header.getRefreshOffset()) * 2f));
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears refreshing, so the next touch finds state 3 without an active refresh and resets
        // it.
        resetRefreshState();
        if (refreshAnimator != null && refreshAnimator.isRunning()) {
            // cancel ends the animation, which would otherwise call onRefresh after detach
            refreshAnimator.removeAllListeners();
            refreshAnimator.cancel();
            refreshAnimator = null;
        }
        // The reset animator keeps its listener, so cancelling it still runs resetRefreshState
        // through onAnimationEnd.
        if (resetAnimator != null && resetAnimator.isRunning()) {
            resetAnimator.cancel();
            resetAnimator = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // a refresh state left behind without an active refresh is reset first
        if (!refreshing && refreshState == 3) {
            setState(0);
        }
        ensureTarget();
        final int action = MotionEventCompat.getActionMasked(ev);

        // Leaves the gesture to the content when it can scroll up, when a nested scroll is driving
        // the pull, or while refreshing.
        if (!isEnabled() || canChildScrollUp() || nestedScrollActive || refreshing) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isDragging = false;
                float motionY = getPointerY(ev, activePointerId);
                if (motionY == -1) {
                    return false;
                }
                // Puts any leftover pull back to rest, unless a refresh is showing.
                if (refreshState != 3) {
                    setState(0);
                }
                downY = motionY;
                startOffset = targetView.getTranslationY();
                break;

            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    return false;
                }
                final float y = getPointerY(ev, activePointerId);
                if (y == -1) {
                    return false;
                }
                // Pull distance since the down plus the offset already shown; once it passes
                // touchSlop, the layout starts intercepting.
                final float yDiff = y - downY + startOffset;
                if (yDiff > touchSlop && !isDragging) {
                    // The pull counts from the slop point, so the header does not jump by
                    // touchSlop. Example: with touchSlop 24 and downY 500, at y 530 dragging
                    // starts with initialMotionY 524, and onTouchEvent then pulls by 6.
                    initialMotionY = downY + touchSlop;
                    isDragging = true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Returning true takes the gesture over, and the rest of it arrives in onTouchEvent.
        return isDragging;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }
        if (targetView == null)
            ensureTarget();
        if (targetView == null) {
            return;
        }
        final View child = targetView;
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        // The content fills the padded area, while the header sits just above the top edge, from
        // minus its height to 0. It becomes visible only as translationY moves it down.
        if (headerView != null)
            headerView.layout(0, -headerView.getMeasuredHeight(), headerView.getMeasuredWidth(), 0);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (dragOffset > 0) {
            return true;
        } else {
            return dispatchNestedFling(velocityX, velocityY, consumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // While pulled, the pre-fling is claimed, so the scrolling child does not fling under a
        // visible header.
        if (dragOffset > 0) {
            return true;
        } else {
            return dispatchNestedPreFling(velocityX, velocityY);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (refreshState == 3 || refreshing) {
            // consume all scrolls while refreshing
            consumed[0] = dx;
            consumed[1] = dy;
            return;
        }

        // scrolling back up while pulled: take back the pulled distance first
        if (dy > 0 && nestedScrollOverflow > 0f) {
            if (dy > nestedScrollOverflow) {
                consumed[1] = dy - (int) nestedScrollOverflow;
                nestedScrollOverflow = 0;
            } else {
                // Example: an overflow of 50 and dy of 20 leave 30 pulled, with all 20 px consumed
                // here. movePull then shrinks the pull to match.
                nestedScrollOverflow -= dy;
                consumed[1] = dy;
            }
            movePull(nestedScrollOverflow);
        }

        // let the nested scrolling parent consume the rest
        final int[] parentConsumed = parentScrollConsumed;
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // parentScrollOffset receives how far the parent's scroll moved this view in the window,
        // which the next step uses.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentScrollOffset);

        // unconsumed amount left after the parent's share
        final int dy = dyUnconsumed + parentScrollOffset[1];
        if (dy < 0) {
            // only needs to be tested for down scrolls here
            nestedScrollOverflow += Math.abs(dy);
            movePull(nestedScrollOverflow);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
        // Dispatch up to the nested parent
        startNestedScroll(axes & SCROLL_AXIS_VERTICAL);
        // Reset the counter of how much leftover scroll needs to be consumed.
        nestedScrollOverflow = 0;
        // While this is true, onInterceptTouchEvent and onTouchEvent return false.
        nestedScrollActive = true;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts vertical scrolls when enabled, and any scroll while the header is pulled out, so
        // the pull can be pushed back.
        return (dragOffset > 0) || (isEnabled() && (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0);
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Finish the pull if any unconsumed nested scroll was taken
        nestedScrollingParentHelper.onStopNestedScroll(target);
        nestedScrollActive = false;
        // A nested pull ends here through finishPull, which decides from the dragOffset movePull
        // last set.
        if (nestedScrollOverflow > 0) {
            finishPull(nestedScrollOverflow);
            nestedScrollOverflow = 0;
        }
        // Ends the nested scroll this layout began with its own parent in onNestedScrollAccepted.
        stopNestedScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // a refresh state left behind without an active refresh is reset first
        if (!refreshing && refreshState == 3) {
            setState(0);
        }

        if (!isEnabled() || canChildScrollUp() || nestedScrollActive) {
            return false;
        }

        // While refreshing, every touch is consumed so the content cannot be dragged under the
        // header.
        if (refreshing)
            return true;

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                // Down only picks the pointer; downY and initialMotionY come from
                // onInterceptTouchEvent, which sees the down first.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                final float yDiff = y - initialMotionY;
                moveDelta = yDiff;
                currentMotionY = y;
                // Before dragging began, moves are consumed without pulling. A finger back above
                // the start point gives a negative pull, which returns the gesture to the content.
                if (!isDragging || movePull(moveDelta)) {
                    return true;
                }

                // the pull can't go on: send a cancel and then a fresh down event
                // so the children take the gesture over again
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                MotionEvent downEvent = MotionEvent.obtain(ev);
                // The cancel and the new down are dispatched 10 ms later, not from inside this
                // touch handler.
                TaskScheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        dispatchTouchEvent(cancelEvent);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(downEvent);
                    }
                }, 10);

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                if (index < 0) {
                    return false;
                }
                // The newest finger becomes the one tracked for the pull.
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                // A cancel leaves the pull where it is; the next down in onInterceptTouchEvent
                // resets it.
                return false;

            case MotionEvent.ACTION_UP: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                // The release uses half the raw distance, not the damped curve, which is why
                // finishPull also checks the header's visible translation. Example: a release 480
                // px below initialMotionY with a 180 px trigger gives dragOffset 240, and the
                // header sits near 249 px, so the refresh starts.
                final float overScroll = (y - initialMotionY) * 0.5F;
                dragOffset = startOffset + overScroll;
                isDragging = false;
                finishPull(overScroll);
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                return false;
            }
        }

        return true;
    }

    public void setHeaderView(RefreshHeader refreshHeader) {
        if (header != null) {
            removeView(header.createView(this, getContext()));
            // dropped, so getHeader creates the header for the new style
            header = null;
        }
        // Only the style of the given header is used: its view is not added, and the factory
        // builds a header for that style, added as the last child.
        headStyle = refreshHeader.getStyle();
        addHeaderView();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Keeps a refresh visible for at least delay ms after it started. Example: with delay 1000 and
     * a refresh that started 300 ms ago, the reset is posted for 700 ms later. When already idle,
     * the views only snap to rest.
     */
    public void setRefreshComplete(long delay) {
        if (refreshState == 0) {
            this.setState(0);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long diff = currentTimeMillis - this.refreshStartTime;
        if (diff >= delay) {
            this.stopRefresh();
        } else {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setState(0);
                }
            }, delay - diff);
        }
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingChildHelper.stopNestedScroll();
    }
}
