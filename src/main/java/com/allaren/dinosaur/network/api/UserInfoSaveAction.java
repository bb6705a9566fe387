/*
 * Raw-typed Action1 singleton that casts each item to UserResponse and passes it to
 * NetworkManager.saveUserInfo; an item of any other type fails with ClassCastException.
 */
package com.allaren.dinosaur.network.api;

import com.allaren.dinosaur.model.response.UserResponse;

import rx.functions.Action1;

final class UserInfoSaveAction implements Action1 {

    private static final UserInfoSaveAction INSTANCE = new UserInfoSaveAction();

    private UserInfoSaveAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        NetworkManager.saveUserInfo((UserResponse)o);
    }

}
