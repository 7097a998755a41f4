/*
 * Request body with an auth token and a customer id, sent as authToken and customerId. It is the
 * base of the group-member and location requests, which add further ids.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson rejects a subclass that declares another field serialized as authToken or customerId, so
 * subclasses must use new keys.
 */
public class GroupsRequestData implements Serializable {

    private static final long    serialVersionUID = 7080970480083864560L;

    @SerializedName("authToken")
    protected double mAuthToken;
    @SerializedName("customerId")
    private long     mCustomerId;

    public GroupsRequestData(double authToken, long customerId) {
        this.mAuthToken = authToken;
        this.mCustomerId = customerId;
    }

    public double getAuthToken() {
        return mAuthToken;
    }

    public long getCustomerId() {
        return mCustomerId;
    }
}
