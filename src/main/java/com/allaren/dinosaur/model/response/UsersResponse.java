/*
 * Wraps a list of User objects; getUsers returns the list that was set, or null.
 */
package com.allaren.dinosaur.model.response;

import com.allaren.dinosaur.model.entity.User;

import java.util.List;

public class UsersResponse {

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
