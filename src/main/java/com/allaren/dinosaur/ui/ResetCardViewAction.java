/*
 * Binds one card view to an AnimatorAction whose onAction passes that view to
 * MainActivity.resetCardView. The of factory is the only way to create one.
 */
package com.allaren.dinosaur.ui;

import android.view.View;

import com.allaren.component.animator.callback.AnimatorAction;

final class ResetCardViewAction implements AnimatorAction {

    private final View view;

    private ResetCardViewAction(View view) {
        this.view = view;
    }

    public static AnimatorAction of(View view) {
        return new ResetCardViewAction(view);
    }

    @Override
    public void onAction() {
        MainActivity.resetCardView(view);
    }
}
