/*
 * Holds the access token, openid and error code of a WeChat token answer, each with a getter and
 * setter.
 */
package com.allaren.dinosaur.model.response;

/**
 * WeChat OAuth access token answer; errcode is 0 on success.
 */
public class WxAuthResponse {

    private String access_token;
    private String openid;
    /**
     * A primitive int, so an instance whose errcode was never set reads 0, the success value.
     */
    private int errcode;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    @Override
    public String toString() {
        // access_token is left out, so printing an instance shows only openid and errcode.
        return "WxAuthResponse{openid='" + openid + "', errcode=" + errcode + '}';
    }
}
