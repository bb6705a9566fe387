package com.allaren.dinosaur.network.model;

/**
 * Response data that may carry a login token; ResponseMapper stores a non-null token.
 */
public class AuthResponse {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
