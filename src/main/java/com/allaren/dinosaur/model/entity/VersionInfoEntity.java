/*
 * Carries version-check data: a platform code, a download url, a version string and update tips
 * kept as raw JSON text. Each call to getTips parses that text with fastjson into the nested
 * UpdateTip, while the Parcel carries the text itself rather than the parsed object. Both classes
 * pair a protected Parcel constructor with a writeToParcel that uses the same field order.
 */
package com.allaren.dinosaur.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

/**
 * 版本信息
 */

public class VersionInfoEntity implements Parcelable {

    private int platform;
    /**
     * Kept as a JSON string; null means there are no tips and makes getTips return null.
     */
    private String tips = null;
    /**
     * Starts empty on a new object, but the Parcel constructor replaces it with whatever was
     * written, which can be null.
     */
    private String url = "";
    private String version = "";

    public static final Creator<VersionInfoEntity> CREATOR = new Creator<VersionInfoEntity>() {
        @Override
        public VersionInfoEntity createFromParcel(Parcel in) {
            return new VersionInfoEntity(in);
        }

        @Override
        public VersionInfoEntity[] newArray(int size) {
            return new VersionInfoEntity[size];
        }
    };

    public VersionInfoEntity() {
        super();
    }


    protected VersionInfoEntity(Parcel in) {
        platform = in.readInt();
        tips = in.readString();
        url = in.readString();
        version = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * Parses the stored text on every call, so changes made to the returned UpdateTip are not kept
     * in this entity; text that is not valid JSON makes fastjson throw here.
     */
    public UpdateTip getTips() {
        return tips == null ? null : JSON.parseObject(tips, UpdateTip.class);
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "VersionInfoEntity{" +
                "platform=" + platform +
                ", tips='" + tips + '\'' +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    /**
     * Writes platform, then tips, url and version, which is the order the Parcel constructor reads
     * them in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(platform);
        dest.writeString(tips);
        dest.writeString(url);
        dest.writeString(version);
    }

    /**
     * Holds an update message and a forbidden flag; it is the JSON target of getTips and can also
     * travel through a Parcel on its own.
     */
    public static class UpdateTip implements Parcelable {

        private String updateInfo;
        private boolean forbidden;

        public static final Creator<UpdateTip> CREATOR = new Creator<UpdateTip>() {
            @Override
            public UpdateTip createFromParcel(Parcel in) {
                return new UpdateTip(in);
            }

            @Override
            public UpdateTip[] newArray(int size) {
                return new UpdateTip[size];
            }
        };

        public UpdateTip() {
            super();
        }

        protected UpdateTip(Parcel in) {
            updateInfo = in.readString();
            // The boolean travels as one byte: writeToParcel stores 1 for true and 0 for false,
            // and any non-zero byte reads back as true.
            forbidden = in.readByte() != 0;
        }

        public UpdateTip(String updateInfo, boolean forbidden) {
            this.updateInfo = updateInfo;
            this.forbidden = forbidden;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public boolean isForbidden() {
            return forbidden;
        }

        public void setForbidden(boolean forbidden) {
            this.forbidden = forbidden;
        }

        public void setUpdateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(updateInfo);
            dest.writeByte((byte) (forbidden ? 1 : 0));
        }
    }
}
