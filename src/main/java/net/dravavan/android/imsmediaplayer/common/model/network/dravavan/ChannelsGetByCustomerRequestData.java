/*
 * Request body sending an auth token and customer ID. The token is a double, so Gson writes it as
 * a JSON number with a decimal point, for example 12345 becomes 12345.0.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChannelsGetByCustomerRequestData implements Serializable {

    private static final long serialVersionUID = -8154264116084973936L;

    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("customerId")
    private int mCustomerID;

    public ChannelsGetByCustomerRequestData(double authToken, int mCustomerID) {
        this.mAuthToken = authToken;
        this.mCustomerID = mCustomerID;
    }
}
