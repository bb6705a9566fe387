package com.allaren.dinosaur.ui;

/**
 * Runnable that calls presenter.onJoinSuccess() each time it runs.
 */
final class aa implements Runnable {
    private final CallPresenter presenter;

    private aa(CallPresenter presenter) {
        this.presenter = presenter;
    }

    public static java.lang.Runnable of(CallPresenter presenter) {
        return new aa(presenter);
    }

    @Override
    public void run() {
        presenter.onJoinSuccess();
    }
}
