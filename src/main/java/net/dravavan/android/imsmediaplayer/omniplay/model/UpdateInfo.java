/*
 * Carries one parsed version file: the build number that decides whether an update is newer, its
 * display name and the APK address, with getters and a toString for logs.
 */
package net.dravavan.android.imsmediaplayer.omniplay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's version file (version.txt / versionbeta.txt), a JSON object read through
 * UpdateServer with Retrofit's default Gson converter, e.g.
 * {"versionCode":286,"versionName":"22.8.11","downloadUrl":"https://host/dbap/omniplay.apk"}.
 * A missing versionCode reads as 0, so it never counts as newer.
 */
public class UpdateInfo implements Serializable {

    /**
     * Gson fills these fields by their SerializedName keys, so renaming a field leaves parsing
     * unchanged, while changing a key breaks it.
     */
    @SerializedName("versionCode")
    private int mVersionCode;

    @SerializedName("versionName")
    private String mVersionName;

    @SerializedName("downloadUrl")
    private String mDownloadUrl;

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    @Override
    public String toString() {
        return "UpdateInfo{versionCode=" + mVersionCode + ", versionName='" + mVersionName
                + "', downloadUrl='" + mDownloadUrl + "'}";
    }
}
