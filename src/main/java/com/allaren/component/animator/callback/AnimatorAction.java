package com.allaren.component.animator.callback;

/**
 * Start listener of a ViewAnimator step: runs when the step starts.
 */
public interface AnimatorAction {

    void onAction();
}
