/*
 * Immutable request body of an auth token and a customer id, written as authToken and customerId;
 * without getters, only Gson reflection reads them.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationGetUserRequestData implements Serializable {

    @SerializedName("customerId") private final long mCustomerId;
    @SerializedName("authToken") private final double mAuthToken;

    public LocationGetUserRequestData(double authToken, long customerId) {
        this.mAuthToken = authToken;
        this.mCustomerId = customerId;
    }
}
