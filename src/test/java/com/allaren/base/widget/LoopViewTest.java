/*
 * Checks that a slow drag on LoopView settles on the nearest whole row and reports only that row.
 * The picker holds the values "1" to "99", starts at index 25 (value "26") and shows five rows. A
 * drag of 2.6 rows rounds to 3, so the view settles on index 28 (value "29") and the listener sees
 * only that one change.
 */
package com.allaren.base.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopViewTest {

    @Test
    public void dragSettlesOnTheNearestRowAndReportsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoopView view = new LoopView(activity);
        List<String> ages = new ArrayList<>();
        for (int i = 1; i <= 99; i++) {
            ages.add(String.valueOf(i));
        }
        view.setTextSizes(26, 23);
        // Non-cyclic, so the list has ends and the indexes match positions in ages directly.
        view.setCyclic(false);
        view.setVisibleItemCount(5);
        view.setValues(ages);
        view.setInitIndex(25);
        List<String> reported = new ArrayList<>();
        view.setOnChangeListener((index, item) -> reported.add(index + ":" + item));
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Lets layout and the initial positioning run, so getHeight is known before the drag.
        idle(100);

        // A slow drag up by 2.6 rows, released without speed.
        float row = view.getHeight() / 5F;
        drag(view, 300, 300 - 2.6F * row);
        idle(1000);

        // Only the settled row is reported, so the rows crossed during the drag add no entries.
        assertEquals("[28:29]", reported.toString());
        assertEquals("29", view.getCurrentValue());
    }

    private static void drag(LoopView view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        // The moves are spaced 500 ms apart, and the release comes a full second after the last
        // one, so no fling speed is left.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
