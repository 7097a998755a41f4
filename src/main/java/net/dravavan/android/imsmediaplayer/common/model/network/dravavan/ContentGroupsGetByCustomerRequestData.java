/*
 * Request body for content groups: auth token, customer ID and lookupTypeCSV. The CSV string is
 * sent as one value, so joining several types with commas is up to the caller.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentGroupsGetByCustomerRequestData implements Serializable {

    private static final long serialVersionUID = -11846438273848328L;

    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("cusromerId")
    private int mCustomerID;

    @SerializedName("lookupTypeCSV")
    private String mLookupTypeCSV;

    public ContentGroupsGetByCustomerRequestData(double mAuthToken, int mCustomerID, String lookupTypeCSV) {
        this.mAuthToken = mAuthToken;
        this.mCustomerID = mCustomerID;
        this.mLookupTypeCSV = lookupTypeCSV;
    }

}
