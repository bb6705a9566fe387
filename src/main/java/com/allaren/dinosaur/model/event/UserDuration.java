/*
 * Pairs a User with a long duration; both are set once in the constructor and are exposed only
 * through getters.
 */
package com.allaren.dinosaur.model.event;

import android.support.annotation.NonNull;

import com.allaren.dinosaur.model.entity.User;

public class UserDuration {
    private User user;
    private long duration;

    public UserDuration(User user, long duration) {
        this.user = user;
        this.duration = duration;
    }

    @NonNull
    public User getUser() {
        return user;
    }

    public long getDuration() {
        return duration;
    }
}
