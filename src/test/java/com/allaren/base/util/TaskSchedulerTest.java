package com.allaren.base.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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

        Scheduler.Worker worker = TaskScheduler.post(task);
        assertFalse(worker.isUnsubscribed());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        assertTrue(worker.isUnsubscribed());

        Scheduler.Worker delayed = TaskScheduler.postDelayed(task, 1000);
        TaskScheduler.cancel(task);
        assertTrue(delayed.isUnsubscribed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, runs.get());
    }
}
