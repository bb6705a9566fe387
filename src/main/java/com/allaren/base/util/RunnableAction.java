/*
 * Wraps a Runnable as the Action0 a scheduler worker executes; calling it runs the task through
 * TaskScheduler.runAndUnsubscribe, which also releases the worker.
 */
package com.allaren.base.util;

import rx.Scheduler;
import rx.functions.Action0;

final class RunnableAction implements Action0
{

    private final Scheduler.Worker worker;
    private final Runnable task;

    private RunnableAction(Runnable task, Scheduler.Worker worker)
    {
        this.task = task;
        this.worker = worker;
    }

    public static Action0 of(Runnable task, Scheduler.Worker worker)
    {
        return new RunnableAction(task, worker);
    }

    @Override
    public void call()
    {
        TaskScheduler.runAndUnsubscribe(task, worker);
    }
}
