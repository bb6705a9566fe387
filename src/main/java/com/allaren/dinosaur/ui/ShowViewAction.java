/*
 * Binds one view to an AnimatorAction whose onAction passes it to MainActivity.showView. Instances
 * come only from the of factory.
 */
package com.allaren.dinosaur.ui;

import android.view.View;

import com.allaren.component.animator.callback.AnimatorAction;

final class ShowViewAction implements AnimatorAction {

    private final View view;

    private ShowViewAction(View view) {
        this.view = view;
    }

    public static AnimatorAction of(View view) {
        return new ShowViewAction(view);
    }

    @Override
    public void onAction() {
        MainActivity.showView(view);
    }
}
