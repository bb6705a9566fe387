package com.allaren.component.request;

/**
 * The user's answer to a request shown by a RequestHandler.
 */
public interface RequestCallback {

    void onAccept();

    void onRefuse();
}
