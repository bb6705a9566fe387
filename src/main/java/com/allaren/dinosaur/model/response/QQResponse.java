/*
 * Holds the QQ user fields the app reads, each with a getter and setter. The snake-case name
 * figureurl_qq_2 is kept in both the field and its accessors. year is a primitive int, so it reads
 * 0 when never set.
 */
package com.allaren.dinosaur.model.response;

/**
 * QQ user info (get_user_info).
 */
public class QQResponse {

    private String nickname;
    private String gender;
    private String figureurl_qq_2;
    private int year;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }

    public void setFigureurl_qq_2(String figureurl_qq_2) {
        this.figureurl_qq_2 = figureurl_qq_2;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // figureurl_qq_2 is left out, so a printed instance shows only nickname, gender and year.
        return "QQResponse{nickname='" + nickname + "', gender='" + gender + "', year=" + year + '}';
    }
}
