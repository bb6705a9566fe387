/*
 * Wraps one User that is set in the constructor and never replaced; the NonNull marks are lint
 * hints only.
 */
package com.allaren.dinosaur.model.event;

import android.support.annotation.NonNull;

import com.allaren.dinosaur.model.entity.User;

public class UserNotice {
    private User user;

    public UserNotice(@NonNull User user) {
        this.user = user;
    }

    @NonNull
    public User getUser() {
        return user;
    }
}
