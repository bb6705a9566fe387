/*
 * Tests TaskScheduler on the Robolectric main looper. The first test checks that a posted task
 * runs once when the looper idles and that its worker is unsubscribed afterwards. It also checks
 * that cancelling a delayed task by the same Runnable stops it from running. The second test
 * forces a background task to finish before its poster records it in pendingTasks, and checks that
 * no entry is left behind.
 */
package com.allaren.base.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    @Test
    public void runsThenReleasesAndCancels() {
        final AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;

        // The worker stays subscribed until the looper runs the task.
        Scheduler.Worker worker = TaskScheduler.post(task);
        assertFalse(worker.isUnsubscribed());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        assertTrue(worker.isUnsubscribed());

        Scheduler.Worker delayed = TaskScheduler.postDelayed(task, 1000);
        // Cancelling by the Runnable itself unsubscribes the delayed worker. Idling 2 s, past the
        // 1 s delay, must then leave the count at 1.
        TaskScheduler.cancel(task);
        assertTrue(delayed.isUnsubscribed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, runs.get());
    }

    @Test
    public void backgroundTaskDoneBeforeItsEntryLeavesNoEntry() throws Exception {
        CountDownLatch removing = new CountDownLatch(1);
        Runnable task = new Runnable() {
            public void run() {
            }

            /** The poster's lookup comes only after the worker's, as when the worker is quicker. */
            public String toString() {
                try {
                    if (TaskScheduler.isMainThread()) {
                        // The main-thread poster waits until the worker thread has made its
                        // lookup, then sleeps 100 ms, so the worker's removal comes before the
                        // poster's insert.
                        if (removing.await(1, TimeUnit.SECONDS)) Thread.sleep(100);
                    } else {
                        removing.countDown();
                    }
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return "quick task";
            }
        };
        TaskScheduler.postInBackground(task);

        // pendingTasks is private and static, so it is read by reflection with a null instance.
        Field field = TaskScheduler.class.getDeclaredField("pendingTasks");
        field.setAccessible(true);
        Map<?, ?> pending = (Map<?, ?>) field.get(null);
        long end = System.currentTimeMillis() + 2000;
        while (pending.containsKey("quick task") && System.currentTimeMillis() < end) Thread.sleep(10);
        assertFalse(pending.containsKey("quick task"));
    }
}
