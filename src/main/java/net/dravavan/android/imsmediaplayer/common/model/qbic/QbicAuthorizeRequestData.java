/*
 * Token request body for two grant flows. The three-argument constructor sends a username and
 * password, and the two-argument one sends a refresh token. Fields that the chosen constructor
 * skips stay null.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicAuthorizeRequestData implements Serializable {

    @SerializedName("username")
    private String mUserName;

    @SerializedName("password")
    private String mPassword;

    /**
     * Final, so each constructor must assign the grant type.
     */
    @SerializedName("grant_type")
    private final String mGrantType;

    @SerializedName("refresh_token")
    private String mRefreshToken;

    public QbicAuthorizeRequestData(String mGrantType, String mUserName, String mPassword) {
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.mGrantType = mGrantType;
    }

    public QbicAuthorizeRequestData(String mGrantType, String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
        this.mGrantType = mGrantType;
    }
}
