package com.allaren.dinosaur.ui;

import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.dialog.alert.ListDialog;

/**
 * List dialog listener that passes the selected position unchecked, together with the user and the
 * reasons array, to MainActivity.reportUser.
 */
final class ReportUserCallback implements ListDialog.ItemSelectListener {

    private final MainActivity activity;
    private final User user;
    private final String[] reasons;

    private ReportUserCallback(MainActivity activity, User user, String[] reasons) {
        this.activity = activity;
        this.user = user;
        this.reasons = reasons;
    }

    public static ListDialog.ItemSelectListener of(MainActivity activity, User user, String[] reasons) {
        return new ReportUserCallback(activity, user, reasons);
    }

    @Override
    public void onItemSelected(int position) {
        activity.reportUser(user, reasons, position);
    }
}
