/*
 * Authentication request body that carries either a user name and password or an existing auth
 * token, plus the api_version inherited from BaseRequestData.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthenticateRequestData extends BaseRequestData implements Serializable {

    private static final long serialVersionUID = 988356619345781834L;

    @SerializedName("username")
    private String mUserName;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("auth_token")
    private double mAuthToken;

    /**
     * Leaves the token at 0.0, which is still serialized because it is a primitive.
     */
    public AuthenticateRequestData(String userName, String password) {
        mUserName = userName;
        mPassword = password;
    }

    /**
     * Leaves user name and password null.
     */
    public AuthenticateRequestData(double authToken) {
        mAuthToken = authToken;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public double getAuthToken() {
        return mAuthToken;
    }
}
