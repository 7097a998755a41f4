/*
 * Gson target for the Facebook register-and-login response; the result is read as a double and is
 * 0.0 when its key is missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacebookLoginResult implements Serializable {
    @SerializedName("User_FBRegisterAndLoginResult")
    private double mFBRegisterAndLoginResult;

    public double getFBRegisterAndLoginResult() {
        return mFBRegisterAndLoginResult;
    }
}
