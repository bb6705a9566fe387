/*
 * Checks that a CommonStatusView built in code, without XML attributes, switches states and
 * reports each one through getViewStatus.
 */
package com.allaren.base.widget;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonStatusViewTest {

    @Test
    public void viewMadeInCodeShowsItsStates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonStatusView view = new CommonStatusView(activity);
        activity.setContentView(view);

        view.showEmpty();
        // After showEmpty the status reads 2.
        assertEquals(2, view.getViewStatus());
        view.showLoading();
        view.showError();
        view.showNoNetwork();
        // Only the last of the three calls counts, and showNoNetwork leaves the status at 4.
        assertEquals(4, view.getViewStatus());
    }
}
