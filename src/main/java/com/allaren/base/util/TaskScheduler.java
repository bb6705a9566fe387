package com.allaren.base.util;

import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import rx.f_2;
import rx.j;

public class TaskScheduler
{

    /**
     * Pending tasks are keyed by runnable.toString(). Two runnables with the same string share one
     * entry, and the later one replaces the earlier.
     */
    private static android.support.v4.e.a_2<String, j> pendingTasks =
            new android.support.v4.e.a_2<String, j>();

    public static f_2.a_2 post(@NonNull Runnable runnable)
    {
        return postDelayed(runnable, 0);
    }

    public static f_2.a_2 postDelayed(@NonNull Runnable runnable, long delayed)
    {
        return schedule(rx.a.b.a_2.a().a(), runnable, delayed);
    }

    /**
     * The returned handle is what the task releases after it runs, and what cancel looks up by the
     * runnable's string.
     */
    private static f_2.a_2 schedule(f_2.a_2 scheduler, Runnable runnable, long delayed)
    {
        scheduler.a(RunnableAction.of(runnable, scheduler), delayed, TimeUnit.MILLISECONDS);
        pendingTasks.put(runnable.toString(), scheduler);
        return scheduler;
    }

    public static boolean isNotMainThread()
    {
        return !isMainThread();
    }

    /**
     * Despite the name, this runs inline only off the main thread and then returns null. On the
     * main thread the task is posted to the background and its handle is returned.
     */
    public static f_2.a_2 runNowOrPost(@NonNull Runnable runnable)
    {
        f_2.a_2 scheduler = null;
        if (isNotMainThread())
        {
            runnable.run();
        } else
        {
            scheduler = postInBackground(runnable);
        }
        return scheduler;
    }

    public static f_2.a_2 postInBackground(@NonNull Runnable runnable)
    {
        return postDelayedInBackground(runnable, 0);
    }

    public static f_2.a_2 postDelayedInBackground(@NonNull Runnable runnable, long delayed)
    {
        return schedule(rx.g.a_2.b().a(), runnable, delayed);
    }


    /**
     * Called when the task fires. After the task runs, its handle is released and its pending
     * entry removed.
     */
    static void runAndUnsubscribe(Runnable task, f_2.a_2 scheduler)
    {
        task.run();
        scheduler.unsubscribe();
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
        j scheduler = pendingTasks.get(taskName);
        if (scheduler != null)
        {
            if (!scheduler.isUnsubscribed()) scheduler.unsubscribe();
            pendingTasks.remove(taskName);
        }
    }
}
