/*
 * Parcelable pair of a success flag and a path, built on AuthResponse. writeToParcel and the
 * Parcel constructor must keep the same order, byte then string, because Parcel reads fields by
 * position. The flag travels as 1 or 0, and any non-zero byte reads back as true. CREATOR lets
 * Android rebuild single instances and arrays from a Parcel.
 */
package com.allaren.dinosaur.network.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class LoadBean extends AuthResponse implements Parcelable {

    private boolean isSuccess;
    private String path;

    public LoadBean(boolean isSuccess, String path) {
        this.isSuccess = isSuccess;
        this.path = path;
    }

    protected LoadBean(Parcel in) {
        isSuccess = in.readByte() != 0;
        path = in.readString();
    }

    public static final Creator<LoadBean> CREATOR = new Creator<LoadBean>() {
        @Override
        public LoadBean createFromParcel(Parcel in) {
            return new LoadBean(in);
        }

        @Override
        public LoadBean[] newArray(int size) {
            return new LoadBean[ size ];
        }
    };

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getPath() {
        return path;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(( byte ) (isSuccess ? 1 : 0));
        dest.writeString(path);
    }
}
