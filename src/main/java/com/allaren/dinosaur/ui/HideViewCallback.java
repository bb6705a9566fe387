/*
 * Binds one view to an animator callback. When the animator component calls onCallback, that view
 * is passed to MainActivity.hideView.
 */
package com.allaren.dinosaur.ui;

import android.view.View;

import com.allaren.component.animator.callback.AnimatorCallback;

final class HideViewCallback implements AnimatorCallback {

    private final View view;

    private HideViewCallback(View view) {
        this.view = view;
    }

    public static AnimatorCallback of(View view) {
        return new HideViewCallback(view);
    }

    @Override
    public void onCallback() {
        MainActivity.hideView(view);
    }
}
