package com.allaren.base.util;

import rx.f_2;

/**
 * Binds a task to its scheduling handle, so that on call the task runs, then the handle is
 * released and its pending entry dropped.
 */
final class RunnableAction implements rx.c.a_2
{

    private final f_2.a_2 subscription;
    private final Runnable task;

    private RunnableAction(Runnable task, f_2.a_2 scheduler)
    {
        this.task = task;
        subscription = scheduler;
    }

    public static rx.c.a_2 of(Runnable task, f_2.a_2 scheduler)
    {
        return new RunnableAction(task, scheduler);
    }

    @Override
    public void call()
    {
        TaskScheduler.runAndUnsubscribe(task, subscription);
    }
}
