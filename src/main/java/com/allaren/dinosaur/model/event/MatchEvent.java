/*
 * An immutable pair of a User and a device id string, set once in the constructor and read through
 * getters; toString prints both.
 */
package com.allaren.dinosaur.model.event;

import com.allaren.dinosaur.model.entity.User;

public class MatchEvent {
    private User user;
    private String deviceId;

    public MatchEvent(User user, String deviceId) {
        this.user = user;
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "MatchEvent{" +
                "user=" + user +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
