/*
 * Holds the WeChat user's nickname, headimgurl and sex, each with a getter and setter.
 */
package com.allaren.dinosaur.model.response;

/**
 * WeChat user info; sex is 1 for male.
 */
public class WxUserInfoResponse {

    private String nickname;
    private String headimgurl;
    /**
     * A primitive int, so an unset value reads 0, which is not 1 and so is not read as male.
     */
    private int sex;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
