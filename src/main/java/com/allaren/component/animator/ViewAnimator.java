/*
 * Builds a linked chain of animation steps. Each step holds its views and the animators added by
 * its property calls, with prev and next links set by thenAnimate. start walks back to the first
 * step and runs it. Each step plays all its animators together in one AnimatorSet; when that set
 * ends, the step calls its stop listener and runs the next step. cancel walks the whole chain,
 * flags every step and cancels the running set. Property and timing calls apply to the step they
 * are called on, so they must come before the following thenAnimate.
 */
package com.allaren.component.animator;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.allaren.component.animator.callback.AnimatorAction;
import com.allaren.component.animator.callback.AnimatorCallback;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a chain of property animations. Every property call adds an animation of the step's
 * views through the given values; thenAnimate starts the next step, which runs when this one ends.
 * start() and cancel() act on the whole chain, whichever step they are called on.
 */
public class ViewAnimator {

    /**
     * Set once; each property call adds one animator per view.
     */
    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 300L;
    private long startDelay;
    private Interpolator interpolator;
    private AnimatorAction startListener;
    private AnimatorCallback stopListener;
    /**
     * prev and next form a doubly linked chain; first() follows prev back to the start.
     */
    private ViewAnimator prev;
    private ViewAnimator next;
    /**
     * The set currently playing, or null; cancel uses it.
     */
    private AnimatorSet running;
    /**
     * Set by cancel and never cleared, so start on a cancelled chain runs nothing.
     */
    private boolean cancelled;

    private ViewAnimator(View... views) {
        this.views = views;
    }

    public static ViewAnimator animate(View... views) {
        return new ViewAnimator(views);
    }

    public ViewAnimator thenAnimate(View... views) {
        // Calling this again on the same step replaces its next step.
        next = new ViewAnimator(views);
        next.prev = this;
        return next;
    }

    public ViewAnimator translationX(float... values) {
        return property("translationX", values);
    }

    public ViewAnimator translationY(float... values) {
        return property("translationY", values);
    }

    public ViewAnimator alpha(float... values) {
        return property("alpha", values);
    }

    public ViewAnimator scale(float... values) {
        // Adds two animators per view, scaleX and scaleY, with the same values.
        property("scaleX", values);
        return property("scaleY", values);
    }

    public ViewAnimator scaleY(float... values) {
        return property("scaleY", values);
    }

    public ViewAnimator rotationX(float... values) {
        return property("rotationX", values);
    }

    public ViewAnimator width(float... values) {
        return size(true, values);
    }

    public ViewAnimator height(float... values) {
        return size(false, values);
    }

    public ViewAnimator interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator decelerate() {
        return interpolator(new DecelerateInterpolator());
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator startDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public ViewAnimator onStart(AnimatorAction listener) {
        this.startListener = listener;
        return this;
    }

    public ViewAnimator onStop(AnimatorCallback listener) {
        this.stopListener = listener;
        return this;
    }

    public ViewAnimator start() {
        // Always starts from the first step, even when called on a later one.
        first().run();
        return this;
    }

    /**
     * Stops the running step; no later step starts and no stop listener runs.
     */
    public void cancel() {
        for (ViewAnimator step = first(); step != null; step = step.next) {
            step.cancelled = true;
            if (step.running != null) {
                step.running.cancel();
            }
        }
    }

    private ViewAnimator first() {
        ViewAnimator step = this;
        while (step.prev != null) {
            step = step.prev;
        }
        return step;
    }

    private ViewAnimator property(String name, float... values) {
        for (View view : views) {
            // Example: two views with alpha and translationX give four animators, all played
            // together.
            animators.add(ObjectAnimator.ofFloat(view, name, values));
        }
        return this;
    }

    /**
     * Animates the layout width or height in pixels.
     */
    private ViewAnimator size(final boolean width, float... values) {
        for (final View view : views) {
            ValueAnimator animator = ValueAnimator.ofFloat(values);
            animator.addUpdateListener(animation -> {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The animated Float is truncated to whole pixels, so 120.7 becomes 120.
                int size = (int) (float) (Float) animation.getAnimatedValue();
                if (width) {
                    params.width = size;
                } else {
                    params.height = size;
                }
                // setLayoutParams requests a new layout so the size change shows.
                view.setLayoutParams(params);
            });
            animators.add(animator);
        }
        return this;
    }

    private void run() {
        if (cancelled) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // The set's duration applies to every animator in it, overriding their own.
        set.setDuration(duration);
        set.setStartDelay(startDelay);
        // Without an interpolator the set keeps its default timing.
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onAction();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = null;
                // Cancelling a set also ends it, so this check keeps the stop listener and the
                // next step from running after cancel.
                if (cancelled) {
                    return;
                }
                if (stopListener != null) {
                    stopListener.onCallback();
                }
                if (next != null) {
                    next.run();
                }
            }
        });
        // Stored before start so that a cancel during the start delay can reach it.
        running = set;
        set.start();
    }
}
