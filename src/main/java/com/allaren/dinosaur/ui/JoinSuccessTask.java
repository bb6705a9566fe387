/*
 * Binds one CallPresenter into a Runnable so the join-success step can be queued and run later.
 * The presenter is fixed when of() creates the task.
 */
package com.allaren.dinosaur.ui;

/**
 * Runnable that calls presenter.onJoinSuccess() each time it runs.
 */
final class JoinSuccessTask implements Runnable {
    private final CallPresenter presenter;

    private JoinSuccessTask(CallPresenter presenter) {
        this.presenter = presenter;
    }

    public static Runnable of(CallPresenter presenter) {
        return new JoinSuccessTask(presenter);
    }

    @Override
    public void run() {
        presenter.onJoinSuccess();
    }
}
