/*
 * Credential pair set only by the constructor, with no setters, so new credentials need a new
 * object. Gson writes the pair under the keys username and password.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of POST /db_rad_authorize2; the result is the auth token (AuthorizeResult).
 */
public class AuthorizeRequestData implements Serializable {

    @SerializedName("username")
    private String mUserName;

    @SerializedName("password")
    private String mPassword;

    public AuthorizeRequestData(String userName, String password) {
        mUserName = userName;
        mPassword = password;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }
}
