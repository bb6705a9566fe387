/*
 * Holds a user profile (id, age, sex, avatar url, nick, qrcode, state, two timestamps and a
 * location) that can travel through an Android Parcel. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together. Some accessors
 * shape values: getId turns null into an empty string, and setAge drops out-of-range ages.
 */
package com.allaren.dinosaur.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户
 */

public class User implements Parcelable {

    private String id;
    private int age;
    private int sex;
    private String imgUrl;
    private String nick;
    private String qrcode;
    private int state;
    private long createTime;
    private long modifyTime;
    private String country;
    private String province;
    private String city;


    /**
     * Lets Parcel rebuild a User through the protected constructor and create typed arrays of the
     * requested size.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reads in the same sequence writeToParcel writes; any change to the order on only one side
     * makes every later field read the wrong value.
     */
    protected User(Parcel in) {
        id = in.readString();
        age = in.readInt();
        sex = in.readInt();
        imgUrl = in.readString();
        nick = in.readString();
        qrcode = in.readString();
        state = in.readInt();
        createTime = in.readLong();
        modifyTime = in.readLong();
        country = in.readString();
        province = in.readString();
        city = in.readString();
    }

    public User() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Never returns null: an unset id comes back as an empty string, so callers can compare or
     * concatenate it directly.
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getNick() {
        return nick;
    }

    public String getProvince() {
        return province;
    }

    public String getQrcode() {
        return qrcode;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Sex 0 maps to the male label, and every other value, such as 1 or 2, maps to the female
     * label.
     */
    public String getSexStr() {
        return getSex() == 0 ? "男" : "女";
    }


    public int getState() {
        return state;
    }

    /**
     * Accepts only 1 to 99. For example, 0, -5 or 100 leave the previous age in place (0 for a new
     * user), and the call still returns this for chaining.
     */
    public User setAge(int age) {
        if (age > 0 && age < 100) {
            this.age = age;
        }
        return this;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }


    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    /**
     * Stores any int without a range check and returns this, so it can chain with setAge.
     */
    public User setSex(int sex) {
        this.sex = sex;
        return this;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", age=" + age +
                ", sex=" + sex +
                ", imgUrl='" + imgUrl + '\'' +
                ", nick='" + nick + '\'' +
                ", qrcode='" + qrcode + '\'' +
                ", state=" + state +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                '}';
    }

    /**
     * Writes strings and numbers in one fixed order that the Parcel constructor mirrors; flags are
     * not read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(age);
        dest.writeInt(sex);
        dest.writeString(imgUrl);
        dest.writeString(nick);
        dest.writeString(qrcode);
        dest.writeInt(state);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
    }

}
