/*
 * Stateless singleton TextCallback that passes each text line to CallPresenter.logMessage;
 * CallPresenter uses it as its default logger.
 */
package com.allaren.dinosaur.ui;

import com.allaren.dinosaur.ui.video.TextCallback;

final class MainLogger implements TextCallback {

    private static final MainLogger INSTANCE = new MainLogger();

    private MainLogger() {
    }

    public static TextCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void log(String text) {
        CallPresenter.logMessage(text);
    }
}
