package com.allaren.component.request;

/**
 * Asks the user about a request (e.g. explains why a permission is needed) and reports the answer
 * to the callback.
 */
public interface RequestHandler {

    void handle(int requestId, RequestCallback callback);
}
