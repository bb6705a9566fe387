package com.allaren.base.util;

import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TaskScheduler
{

    /**
     * Pending tasks are keyed by runnable.toString(). Two runnables with the same string share one
     * entry, and the later one replaces the earlier. Background tasks remove their entries from
     * worker threads, so the map is synchronized.
     */
    private static Map<String, Subscription> pendingTasks =
            Collections.synchronizedMap(new android.support.v4.util.ArrayMap<String, Subscription>());

    public static Scheduler.Worker post(@NonNull Runnable runnable)
    {
        return postDelayed(runnable, 0);
    }

    public static Scheduler.Worker postDelayed(@NonNull Runnable runnable, long delayed)
    {
        return schedule(AndroidSchedulers.mainThread().createWorker(), runnable, delayed);
    }

    /**
     * The returned handle is what the task releases after it runs, and what cancel looks up by the
     * runnable's string. It is entered before the task is scheduled, so a task that runs at once
     * still finds its entry to remove.
     */
    private static Scheduler.Worker schedule(Scheduler.Worker worker, Runnable runnable, long delayed)
    {
        pendingTasks.put(runnable.toString(), worker);
        worker.schedule(RunnableAction.of(runnable, worker), delayed, TimeUnit.MILLISECONDS);
        return worker;
    }

    public static boolean isNotMainThread()
    {
        return !isMainThread();
    }

    /**
     * Runs the task inline off the main thread and then returns null. On the
     * main thread the task is posted to the background and its handle is returned.
     */
    public static Scheduler.Worker runNowOrPost(@NonNull Runnable runnable)
    {
        Scheduler.Worker worker = null;
        if (isNotMainThread())
        {
            runnable.run();
        } else
        {
            worker = postInBackground(runnable);
        }
        return worker;
    }

    public static Scheduler.Worker postInBackground(@NonNull Runnable runnable)
    {
        return postDelayedInBackground(runnable, 0);
    }

    public static Scheduler.Worker postDelayedInBackground(@NonNull Runnable runnable, long delayed)
    {
        return schedule(Schedulers.io().createWorker(), runnable, delayed);
    }


    /**
     * Called when the task fires. After the task runs, its handle is released and its pending
     * entry removed.
     */
    static void runAndUnsubscribe(Runnable task, Scheduler.Worker worker)
    {
        task.run();
        worker.unsubscribe();
        pendingTasks.remove(task.toString());
    }

    public static boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Does nothing if the task already ran or was never posted.
     */
    public static void cancel(@NonNull Runnable runnable)
    {
        String taskName = runnable.toString();
        Subscription subscription = pendingTasks.get(taskName);
        if (subscription != null)
        {
            if (!subscription.isUnsubscribed()) subscription.unsubscribe();
            pendingTasks.remove(taskName);
        }
    }
}
