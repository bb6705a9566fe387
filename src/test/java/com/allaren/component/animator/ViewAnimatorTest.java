/*
 * Drives a two-step chained view animation under Robolectric: a card fades from 1 to 0 over 200
 * ms, then a head slides 50 px after a 100 ms delay. Each step logs its start and stop into
 * events. The tests advance the paused main looper with idle and check the logged order and final
 * values, once for a chain run to the end and once for a chain cancelled part way.
 */
package com.allaren.component.animator;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewAnimatorTest {

    private final View card = new View(RuntimeEnvironment.getApplication());
    private final View head = new View(RuntimeEnvironment.getApplication());
    /**
     * Filled by the listeners in call order; the head's start entry also records the card's alpha
     * at that moment.
     */
    private final List<String> events = new ArrayList<>();

    private ViewAnimator chain() {
        return ViewAnimator.animate(card)
                .alpha(1, 0)
                .duration(200L)
                .onStart(() -> events.add("start card"))
                .onStop(() -> events.add("stop card"))
                .thenAnimate(head)
                .translationX(0, 50)
                .startDelay(100L)
                .duration(200L)
                .onStart(() -> events.add("start head, card alpha " + card.getAlpha()))
                .onStop(() -> events.add("stop head"))
                .start();
    }

    /**
     * Advances the main looper's clock, running any animation frames due within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void clearAnimations() {
        // nineoldandroids keeps running animations in static lists; one left by an earlier test (its
        // frame message gone with that test's looper) would keep new ones from getting frames.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @Test
    public void runsStepsInOrderWithTheirListeners() {
        chain();
        // 1000 ms covers the whole chain: 200 ms for the card, then a 100 ms delay and 200 ms for
        // the head, 500 ms in all.
        idle(1000);

        // An alpha of 0.0 at the head's start shows the second step begins only after the first
        // has finished.
        assertEquals(Arrays.asList("start card", "stop card", "start head, card alpha 0.0", "stop head"), events);
        assertEquals(50F, head.getTranslationX(), 0);
    }

    @Test
    public void cancelStopsTheWholeChain() {
        ViewAnimator animator = chain();
        // At 100 ms the card is half way through its fade and the head has not started.
        idle(100);
        animator.cancel();
        idle(1000);

        // Only the card's start was logged: no stop listener fired and the head never began, so
        // its translation stays 0.
        assertEquals(Arrays.asList("start card"), events);
        assertEquals(0F, head.getTranslationX(), 0);
    }
}
