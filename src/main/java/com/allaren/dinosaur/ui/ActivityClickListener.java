/*
 * Forwards each click on the view it is attached to into MainActivity.onHeadClicked and passes
 * along the clicked view. The of factory is the only way to create one.
 */
package com.allaren.dinosaur.ui;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener {

    private final MainActivity activity;

    private ActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener of(MainActivity activity) {
        return new ActivityClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onHeadClicked(v);
    }
}
