/*
 * Plain data holder for an IP lookup answer, with three string fields and a getter and setter for
 * each; every field stays null until something sets it.
 */
package com.allaren.dinosaur.model.response;

/**
 * IP lookup answer: where the caller's address is.
 */
public class IpResponse {

    private String country;
    private String province;
    private String city;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
