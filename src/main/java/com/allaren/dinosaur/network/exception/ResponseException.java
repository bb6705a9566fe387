/*
 * Unchecked error carrying a numeric code and a message; ResponseMapper raises it for failed
 * responses, and ToastSubscriber branches on the code.
 */
package com.allaren.dinosaur.network.exception;

public class ResponseException extends RuntimeException {
    private final int code;
    private final String message;

    public ResponseException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
