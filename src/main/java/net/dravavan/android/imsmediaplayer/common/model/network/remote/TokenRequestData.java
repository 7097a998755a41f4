/*
 * Base request body that holds the auth token, stored as a double, under the key auth_token.
 * Subclasses such as ShowIdRequestData pass the token up through this constructor, and Gson
 * serializes it together with their own fields.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenRequestData extends BaseRequestData implements Serializable {

    private static final long serialVersionUID = 2882074737233650091L;
    @SerializedName("auth_token")
    protected double mAuthToken;

    public TokenRequestData(double authToken) {
        mAuthToken = authToken;
    }

    public double getAuthToken() {
        return mAuthToken;
    }

}
