/*
 * RxJava Action0 that fixes a login requirement when created, and each time it is called runs
 * NetworkManager.checkLogin, which throws NotLoginException when login is required but absent.
 */
package com.allaren.dinosaur.network.api;

import rx.functions.Action0;

final class LoginCheckAction implements Action0 {

    private final boolean requireLogin;

    private LoginCheckAction(boolean requireLogin) {
        this.requireLogin = requireLogin;
    }

    public static Action0 create(boolean requireLogin) {
        return new LoginCheckAction(requireLogin);
    }

    @Override
    public void call() {
        NetworkManager.checkLogin(requireLogin);
    }

}
