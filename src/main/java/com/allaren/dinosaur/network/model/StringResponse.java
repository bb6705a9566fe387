/*
 * Wraps one string for display through toString. The field's empty default is set first and the
 * constructor then overwrites it, even with null.
 */
package com.allaren.dinosaur.network.model;

public class StringResponse {

    public StringResponse(String res) {
        this.result = res;
    }

    private String result = "";

    @Override
    public String toString() {
        return "StringResponse{" +
                "result='" + result + '\'' +
                '}';
    }
}
