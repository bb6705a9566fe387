package com.allaren.component.animator;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public final class Interpolators {

    /**
     * Fast at first, settling softly: a view sliding in or out.
     */
    public static final Interpolator SLIDE = new DecelerateInterpolator(1.5F);

    /**
     * Gaining speed to the end: a card thrown away.
     */
    public static final Interpolator FLY = new AccelerateInterpolator(1.2F);

    private Interpolators() {
    }
}
