/*
 * Adds one User to the token inherited from AuthResponse, so a single answer carries both.
 */
package com.allaren.dinosaur.model.response;

import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.network.model.AuthResponse;

public class UserResponse extends AuthResponse {

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
