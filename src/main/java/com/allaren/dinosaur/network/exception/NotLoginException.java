/*
 * Unchecked error meaning no user is logged in; ToastSubscriber answers it with reLogin.
 */
package com.allaren.dinosaur.network.exception;

public class NotLoginException extends RuntimeException {

    public NotLoginException() {
    }

    public NotLoginException(String message) {
        super(message);
    }
}
