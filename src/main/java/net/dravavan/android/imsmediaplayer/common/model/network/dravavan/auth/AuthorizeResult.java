/*
 * Gson target for an authorize response; the token is read as a double and stays 0.0 if the result
 * key is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorizeResult implements Serializable {
    @SerializedName("DB_Rad_Authorize2Result")
    private double mAuthToken;

    public double getAuthToken() {
        return mAuthToken;
    }
}
