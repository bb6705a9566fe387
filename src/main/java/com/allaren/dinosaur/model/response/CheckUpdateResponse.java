/*
 * Extends AuthResponse with one VersionInfoEntity field, which stays null until it is set;
 * toString prints only that field, under the label Update.
 */
package com.allaren.dinosaur.model.response;

import com.allaren.dinosaur.model.entity.VersionInfoEntity;
import com.allaren.dinosaur.network.model.AuthResponse;

/**
 * 检查版本更新
 */

public class CheckUpdateResponse extends AuthResponse {


    private VersionInfoEntity versionInfo;
    public VersionInfoEntity getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfoEntity versionInfo) {
        this.versionInfo = versionInfo;
    }


    @Override
    public String toString() {
        return "Update{" +
                "versionInfo=" + versionInfo +
                '}';
    }
}
