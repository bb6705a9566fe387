package com.allaren.component.animator.callback;

/**
 * Stop listener of a ViewAnimator step: runs when the step has ended (not when it is cancelled).
 */
public interface AnimatorCallback {

    void onCallback();
}
