/*
 * Tests SwipeRefreshLayout with a single clickable child, measured to 480 by 800 px. The first
 * test pulls the content down and then moves the finger above where it started; the layout must
 * give up the gesture and return the content to 0. The second test stops a refresh and starts a
 * new one at once; the new refresh must survive the reset and hold the content at the header's
 * refresh offset.
 */
package com.allaren.base.widget.refresh;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

    private SwipeRefreshLayout layout;
    private View content;

    @Before
    public void setUp() {
        // ValueAnimator keeps its running animations in static state, so animations left by an
        // earlier test are cleared.
        ValueAnimator.clearAllAnimations();
        // Not in a window: the refresh icon's endless turn would keep a window drawing frames.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SwipeRefreshLayout(activity);
        content = new View(activity);
        // A clickable child accepts ACTION_DOWN, so the later moves of the gesture are still
        // delivered to the layout.
        content.setClickable(true);
        layout.addView(content);
        // Measured and laid out by hand, because the layout is never attached to a window.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    @Test
    public void fingerBackAboveItsStartGivesTheGestureBack() {
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 300);
        // Pulling 300 px below the start must move the content down.
        touch(MotionEvent.ACTION_MOVE, 400);
        assertTrue(content.getTranslationY() > 0);

        // 40 is above the starting y of 100, so the pull is given up. After one second the content
        // must be back at 0.
        touch(MotionEvent.ACTION_MOVE, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, content.getTranslationY(), 0);
    }

    @Test
    public void refreshStartedDuringResetStays() {
        layout.startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.stopRefresh();
        // This refresh starts while the reset animation from stopRefresh is still running.
        layout.startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(layout.isRefreshing());
        // The reset animation must not undo the new refresh, so the content rests at the header's
        // refresh offset.
        assertEquals(layout.getHeader().getRefreshOffset(), content.getTranslationY(), 0);
    }
}
