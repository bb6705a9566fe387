package com.allaren.dinosaur.ui;

import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.dialog.alert.ListDialog;

/**
 * List dialog listener that passes the selected position unchecked, together with the user and the
 * names array, to MainActivity.reportUser.
 */
final class UserNamesCallback implements ListDialog.ItemSelectListener {

    private final MainActivity activity;
    private final User user;
    private final String[] names;

    private UserNamesCallback(MainActivity activity, User user, String[] names) {
        this.activity = activity;
        this.user = user;
        this.names = names;
    }

    public static ListDialog.ItemSelectListener of(MainActivity activity, User user, String[] names) {
        return new UserNamesCallback(activity, user, names);
    }

    @Override
    public void onItemSelected(int position) {
        activity.reportUser(user, names, position);
    }
}
