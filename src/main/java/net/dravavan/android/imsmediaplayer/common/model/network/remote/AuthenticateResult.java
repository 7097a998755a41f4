/*
 * Holds the auth token from an authentication response under the auth_token key, as a double; it
 * stays 0.0 when the key is missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthenticateResult implements Serializable {
    @SerializedName("auth_token")
    private double mAuthToken;

    public AuthenticateResult(double authToken) {
        mAuthToken = authToken;
    }

    public double getAuthToken() {
        return mAuthToken;
    }
}
