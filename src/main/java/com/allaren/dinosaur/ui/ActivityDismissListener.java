/*
 * Hooks a dialog's dismissal to MainActivity.requestPermissionsAfterDialog and passes along the
 * dismissed dialog, so that call runs only after the dialog has closed. The private constructor
 * leaves of as the only way to build one.
 */
package com.allaren.dinosaur.ui;

import android.content.DialogInterface;

final class ActivityDismissListener implements DialogInterface.OnDismissListener {

    private final MainActivity activity;

    private ActivityDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener of(MainActivity activity) {
        return new ActivityDismissListener(activity);
    }

    @Override
    public void onDismiss(DialogInterface d) {
        activity.requestPermissionsAfterDialog(d);
    }
}
