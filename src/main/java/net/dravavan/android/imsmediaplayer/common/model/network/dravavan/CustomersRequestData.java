/*
 * Request body with only authToken; unlike its neighbours it doesn't implement Serializable.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

public class CustomersRequestData {

    @SerializedName("authToken")
    private double mAuthToken;


    public CustomersRequestData(double mAuthToken) {
        this.mAuthToken = mAuthToken;
    }

    public double getAuthToken() {
        return mAuthToken;
    }
}
